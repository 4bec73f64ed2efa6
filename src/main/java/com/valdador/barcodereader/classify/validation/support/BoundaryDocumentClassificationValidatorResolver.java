/*
 * Picks the validator for a classify method. ALLPAGES gets a check that every page belongs to at
 * least one class; any other method gets a check that always passes and has no message. The
 * message only describes a result after validate has run.
 */
package com.valdador.barcodereader.classify.validation.support;

import com.valdador.barcodereader.ClassifyMethod;
import com.valdador.barcodereader.classify.validation.ClassificationValidator;
import com.valdador.barcodereader.classify.validation.ClassificationValidatorResolver;
import com.valdador.barcodereader.document.Document;

import java.util.List;
import java.util.stream.Collectors;

/**
 * STANDARD accepts any classification; ALLPAGES fails unless every page was classified to some
 * class. A new validator is given on each call, since the resolver is shared between tasks.
 */
public class BoundaryDocumentClassificationValidatorResolver implements ClassificationValidatorResolver {

    @Override
    public ClassificationValidator resolve(Document document, ClassifyMethod classifyMethod) {
        return classifyMethod == ClassifyMethod.ALLPAGES ? new AllPagesValidator() : new StandardValidator();
    }

    static class StandardValidator implements ClassificationValidator {

        @Override
        public boolean validate(Document document) {
            return true;
        }

        @Override
        public String getExceptionMessage() {
            return null;
        }
    }

    static class AllPagesValidator implements ClassificationValidator {

        private String exceptionMessage;

        @Override
        public boolean validate(Document document) {
            // Page numbers are shown one-based: if pages 0 and 2 have no classes, the message
            // reads "Pages not classified: 1, 3".
            List<String> unclassified = document.getPages().stream()
                    .filter(page -> page.getClassifiedClasses().isEmpty())
                    .map(page -> String.valueOf(page.getPageNumber() + 1))
                    .collect(Collectors.toList());
            // Set on every call, so a passing check clears any message left by an earlier failure.
            exceptionMessage = unclassified.isEmpty() ? null : "Pages not classified: " + String.join(", ", unclassified);
            return unclassified.isEmpty();
        }

        @Override
        public String getExceptionMessage() {
            return exceptionMessage;
        }
    }
}
