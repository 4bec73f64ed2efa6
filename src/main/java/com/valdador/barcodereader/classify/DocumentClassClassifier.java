/*
 * Contract for splitting a document into classified pieces, either against one document class,
 * returning its pieces, or against a class set, returning the pieces grouped by class. The
 * overloads without a ClassifyMethod leave the method choice to the implementation.
 */
package com.valdador.barcodereader.classify;

import com.valdador.barcodereader.ClassifyMethod;
import com.valdador.barcodereader.document.Document;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DocumentClassClassifier {

    public Collection<ClassifiedDocument> classifyDocumentPages(Document document, DocumentClass documentClass);
    public Collection<ClassifiedDocument> classifyDocumentPages(Document document, DocumentClass documentClass, ClassifyMethod classifyMethod);

    public Map<DocumentClass, List<ClassifiedDocument>> classifyDocumentPages(Document document,
            DocumentClassSet documentClassSet);
    public Map<DocumentClass, List<ClassifiedDocument>> classifyDocumentPages(Document document,
            DocumentClassSet documentClassSet, ClassifyMethod classifyMethod);

}
