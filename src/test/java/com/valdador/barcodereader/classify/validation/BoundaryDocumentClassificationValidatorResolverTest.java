/*
 * Checks the validator that the boundary resolver picks for each classify method: under STANDARD a
 * document whose pages have no class still passes, while under ALLPAGES it fails until every page
 * has a class and names the unclassified pages in its message.
 */
package com.valdador.barcodereader.classify.validation;

import static com.valdador.barcodereader.TestDocuments.document;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.barcodereader.ClassifyMethod;
import com.valdador.barcodereader.classify.DocumentClass;
import com.valdador.barcodereader.classify.validation.support.BoundaryDocumentClassificationValidatorResolver;
import com.valdador.barcodereader.document.Document;

import org.junit.jupiter.api.Test;

class BoundaryDocumentClassificationValidatorResolverTest {

    private final ClassificationValidatorResolver resolver = new BoundaryDocumentClassificationValidatorResolver();

    @Test
    void standardAcceptsUnclassifiedPages() {
        Document document = document(null, null);

        assertTrue(resolver.resolve(document, ClassifyMethod.STANDARD).validate(document));
    }

    @Test
    void allPagesNamesThePagesNotClassified() {
        Document document = document(null, null, null);
        document.getPage(1).classifiedTo(new DocumentClass("doc"));

        ClassificationValidator validator = resolver.resolve(document, ClassifyMethod.ALLPAGES);

        assertFalse(validator.validate(document));
        // Pages are counted from 1 in the message: only index 1 was classified, so indexes 0 and 2
        // show as 1 and 3.
        assertEquals("Pages not classified: 1, 3", validator.getExceptionMessage());
        // The same validator object is used again, and it now passes, so it looks at the document
        // on each call rather than keeping its first answer.
        document.getPage(0).classifiedTo(new DocumentClass("doc"));
        document.getPage(2).classifiedTo(new DocumentClass("doc"));
        assertTrue(validator.validate(document));
    }
}
