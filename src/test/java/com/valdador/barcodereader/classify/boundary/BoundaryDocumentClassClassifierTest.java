/*
 * Checks how BoundaryDocumentClassClassifier cuts a document into sections from start and end
 * conditions. Pages are pre-resolved by TestDocuments, so no images are read. Each section is
 * written as the comma-joined page numbers of a classified document, so "0,1,2,3" is one document
 * of pages 0 to 3. The last test runs a class set: its boundary cuts packages, and its member
 * class is then cut within each package.
 */
package com.valdador.barcodereader.classify.boundary;

import static com.valdador.barcodereader.TestDocuments.document;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.barcodereader.classify.ClassifiedDocument;
import com.valdador.barcodereader.classify.DocumentClass;
import com.valdador.barcodereader.classify.DocumentClassSet;
import com.valdador.barcodereader.classify.boundary.support.BarcodeBoundaryCondition;
import com.valdador.barcodereader.classify.boundary.support.LastPageBoundaryCondition;
import com.valdador.barcodereader.classify.index.support.BarcodeIndex;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class BoundaryDocumentClassClassifierTest {

    private final BoundaryDocumentClassClassifier classifier = new BoundaryDocumentClassClassifier();

    private static Boundary boundary(BoundaryCondition start, BoundaryCondition... ends) {
        Boundary boundary = new Boundary();
        boundary.addStartCondition(start);
        for (BoundaryCondition end : ends) {
            boundary.addEndCondition(end);
        }
        return boundary;
    }

    private static DocumentClass documentClass(Boundary boundary) {
        DocumentClass documentClass = new DocumentClass("doc");
        documentClass.setBoundary(boundary);
        return documentClass;
    }

    /**
     * Uses the numbers the pages report; in the class-set test these are the original document's
     * numbers, not ones restarted per package.
     */
    private static List<String> sections(Iterable<ClassifiedDocument> documents) {
        List<String> sections = new ArrayList<>();
        for (ClassifiedDocument document : documents) {
            sections.add(document.getPages().stream().map(page -> String.valueOf(page.getPageNumber()))
                    .collect(Collectors.joining(",")));
        }
        return sections;
    }

    @Test
    void startModifierAndInclusiveEnd() {
        // The start page is moved one page back (-1) and the end page stays put (0). true puts the
        // matched page inside the section.
        DocumentClass documentClass = documentClass(boundary(new BarcodeBoundaryCondition("S", -1, true),
                new BarcodeBoundaryCondition("E", 0, true)));

        // S on page 1 starts the section at page 0, and E on page 3 ends it there.
        Document document = document(null, "S:1", null, "E:1", null);

        assertEquals(List.of("0,1,2,3"), sections(classifier.classifyDocumentPages(document, documentClass)));
        // Page 4, after the end, is left with no class.
        assertEquals(0, document.getPage(4).getClassifiedClasses().size());
        // A start moved before the first page keeps the pages that exist.
        assertEquals(List.of("0,1"), sections(classifier.classifyDocumentPages(document("S:2", "E:2"), documentClass)));
    }

    @Test
    void endModifierMovesTheEndAndASectionLeftOpenIsDropped() {
        // The end is moved one page forward, so E on page 2 closes the section at page 3.
        DocumentClass documentClass = documentClass(boundary(new BarcodeBoundaryCondition("A", 0, true),
                new BarcodeBoundaryCondition("E", 1, true)));

        // The second A, on page 4, opens a section that no E closes, so it gives no document.
        Document document = document("A:1", null, "E:1", null, "A:2", null);

        assertEquals(List.of("0,1,2,3"), sections(classifier.classifyDocumentPages(document, documentClass)));
        assertEquals(0, document.getPage(4).getClassifiedClasses().size());
    }

    @Test
    void startOnTheLastPageIsClosedByTheLastPageCondition() {
        DocumentClass documentClass = documentClass(boundary(new BarcodeBoundaryCondition("A", 0, true),
                new LastPageBoundaryCondition()));

        // The start on page 1, the last page, makes a one-page section; page 0 comes before it and
        // is left out.
        assertEquals(List.of("1"), sections(classifier.classifyDocumentPages(document(null, "A:1"), documentClass)));
    }

    @Test
    void classSetIsSplitIntoItsClassesWithPagesOfTheOriginalDocument() {
        DocumentClassSet set = new DocumentClassSet("package");
        // A P page starts a package and, with false, ends the previous package without joining it;
        // the last page closes the final package. Here the packages are pages 0 to 2 and pages 3
        // to 4.
        set.setBoundary(boundary(new BarcodeBoundaryCondition("P", 0, true), new BarcodeBoundaryCondition("P", 0, false),
                new LastPageBoundaryCondition()));
        set.addIndex(new BarcodeIndex("package", "P"));
        DocumentClass documentClass = documentClass(boundary(new BarcodeBoundaryCondition("D", 0, true),
                new LastPageBoundaryCondition()));
        documentClass.addIndex(new BarcodeIndex("number", "D"));
        // The class also reads the package index, whose P barcode lies on the package's first
        // page, outside the class's own pages.
        documentClass.addIndex(new BarcodeIndex("package", "P"));
        set.addDocumentClass(documentClass);
        Document document = document("P:P1", "D:D1", null, "P:P2", "D:D2");

        Map<DocumentClass, List<ClassifiedDocument>> result = classifier.classifyDocumentPages(document, set);

        List<ClassifiedDocument> documents = result.get(documentClass);
        // D starts a class document in each package, and the last-page condition ends it at the
        // package's last page: pages 1 and 2, then page 4.
        assertEquals(List.of("1,2", "4"), sections(documents));
        for (ClassifiedDocument classified : documents) {
            for (Page page : classified) {
                // The pages returned are the original document's pages, not pages wrapped per
                // package.
                assertEquals(document, page.getDocument());
            }
        }
        assertEquals("D1", documents.get(0).getIndexValue("number").getStringValue());
        assertEquals("P1", documents.get(0).getIndexValue("package").getStringValue());
        // Each document gets the value from its own package: P1, then P2.
        assertEquals("P2", documents.get(1).getIndexValue("package").getStringValue());
    }
}
