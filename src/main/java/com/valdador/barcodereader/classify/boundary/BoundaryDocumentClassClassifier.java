/*
 * Cuts a document into sections by scanning its pages for a boundary's start and end conditions,
 * then builds a ClassifiedDocument for each section with its pages and resolved index values. For
 * a class set the work runs twice: the set boundary cuts the whole document, each set-level piece
 * is wrapped as a NestedDocument, every class boundary cuts that piece, and the resulting pages
 * are mapped back to the original document's pages. Index values found at set level are passed
 * down when class indexes are resolved. Pages covered by a section are also tagged with the
 * classifier that claimed them.
 */
package com.valdador.barcodereader.classify.boundary;

import com.valdador.barcodereader.ClassifyMethod;
import com.valdador.barcodereader.classify.ClassifiedDocument;
import com.valdador.barcodereader.classify.Classifier;
import com.valdador.barcodereader.classify.DocumentClass;
import com.valdador.barcodereader.classify.DocumentClassClassifier;
import com.valdador.barcodereader.classify.DocumentClassSet;
import com.valdador.barcodereader.classify.boundary.support.LastPageBoundaryCondition;
import com.valdador.barcodereader.classify.index.Index;
import com.valdador.barcodereader.classify.index.IndexValue;
import com.valdador.barcodereader.classify.index.support.IndexSet;
import com.valdador.barcodereader.classify.index.support.IndexValueSet;
import com.valdador.barcodereader.classify.index.support.IndexedPageSet;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageNotFoundException;
import com.valdador.barcodereader.document.PageSet;
import com.valdador.barcodereader.document.support.NestedDocument;
import com.valdador.barcodereader.document.support.NestedDocumentPage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoundaryDocumentClassClassifier implements DocumentClassClassifier {

    private static final Logger logger = LoggerFactory.getLogger(BoundaryDocumentClassClassifier.class);

    @Override
    public Collection<ClassifiedDocument> classifyDocumentPages(Document document, DocumentClass documentClass) {
        return classifyDocumentPages(document, documentClass, ClassifyMethod.STANDARD);
    }

    @Override
    public Collection<ClassifiedDocument> classifyDocumentPages(Document document, DocumentClass documentClass,
            ClassifyMethod classifyMethod) {
        Validate.notNull(document);
        Validate.notNull(documentClass);
        return doClassifyPages(document, documentClass, classifyMethod);

    }

    @Override
    public Map<DocumentClass, List<ClassifiedDocument>> classifyDocumentPages(Document document,
            DocumentClassSet documentClassSet) {
        return classifyDocumentPages(document, documentClassSet, ClassifyMethod.STANDARD);
    }

    @Override
    public Map<DocumentClass, List<ClassifiedDocument>> classifyDocumentPages(Document document,
            DocumentClassSet documentClassSet, ClassifyMethod classifyMethod) {
        Validate.notNull(document);
        Validate.notNull(documentClassSet);
        Map<DocumentClass, List<ClassifiedDocument>> result = new HashMap<>();

        // Najpierw dokument rozbijamy na poddokumenty BEZ TWORZENIA NOWYCH STRON
        List<ClassifiedDocument> setDocuments = doClassifyPages(document, documentClassSet, classifyMethod);
        for (ClassifiedDocument setDocument : setDocuments) {
            // resolveSections numbers pages from 0 within this sub-document, so class-level
            // sections are positions inside the set-level piece, not inside the whole document.
            NestedDocument subDocument = new NestedDocument(document, setDocument.getPages());

            // Klasyfikujemy strony tego dokumentu wewnatrz klas dokumentu
            for (DocumentClass documentClass : documentClassSet.getDocumentClasses()) {
                // The set-level index values are passed as known indexes, so class-level index
                // resolution can draw on them as well.
                List<ClassifiedDocument> classDocuments = doClassifyPages(subDocument, documentClass,
                        setDocument.getIndexesValues(), classifyMethod);

                // I teraz rozbijamy to jeszcze raz - tym razem przepinajac strony na oryginalny dokument
                for (ClassifiedDocument classDocument : classDocuments) {
                    ClassifiedDocument unwraped = new ClassifiedDocument(document);
                    for (Page page : classDocument) {
                        // Each page is cast to NestedDocumentPage and replaced by its source page,
                        // so the stored piece refers to pages of the original document rather than
                        // to the wrapper.
                        unwraped.addPage(((NestedDocumentPage) page).getSourcePage());
                    }
                    for (IndexValue<?> indexValue : classDocument.getIndexesValues()) {
                        unwraped.addIndexValue(indexValue);
                    }
                    // Only classes with at least one piece get a map entry; a document that
                    // matches no class yields an empty map.
                    result.computeIfAbsent(documentClass, k -> new ArrayList<>()).add(unwraped);
                }
            }
        }
        return result;
    }

    private List<ClassifiedDocument> doClassifyPages(Document document, Classifier classifier, ClassifyMethod classifyMethod) {
        // Without known indexes, resolveIndexes works on the piece's own pages alone.
        return doClassifyPages(document, classifier, null, classifyMethod);
    }

    private List<ClassifiedDocument> doClassifyPages(Document document, Classifier classifier, IndexValueSet knownIndexes,
            ClassifyMethod classifyMethod) {
        List<ClassifiedDocument> documents = new ArrayList<>();

        // Szukamy granic dokumentu i zwracamy z tego sekcje
        List<Section> sections = resolveSections(document, classifier.getBoundary());

        for (Section section : sections) {
            // Every page of the document from start to end index, inclusive, is tagged with the
            // classifier. Pages beyond the document are skipped, as getSectionPages skips them.
            markPagesAsClassified(document, section, classifier);
            documents.add(createDocumentFromSection(document, section, classifier.getIndexes(), knownIndexes));
        }

        return documents;
    }

    private void markPagesAsClassified(Document document, Section section, Classifier classifier) {
        // Start and end are clamped to 0..size-1 because a condition modifier can push a section
        // past the document: a start on page 1 with modifier -3 gives -2, which becomes 0.
        int startIndex = Math.max(section.getStartIndex(), 0);
        int endIndex = Math.min(section.getEndIndex(), document.getSize() - 1);
        for (int i = startIndex; i <= endIndex; i++) {
            Page page = document.getPage(i);
            page.classifiedTo(classifier);
        }
    }

    private List<Section> resolveSections(PageSet pages, Boundary boundary) {
        List<Section> sections = new ArrayList<>();
        Section currentSection = null;

        for (int i = 0; i < pages.getSize(); i++) {
            Page page = pages.getPage(i);

            // Szukanie StartCondition
            if (currentSection == null) {
                // Only the first matching start condition counts, and its modifier shifts the
                // start: a match on page 4 with modifier -1 starts the section at 3.
                List<BoundaryCondition> conditions = boundary.matchingStartCondition(page);

                if (!conditions.isEmpty()) {
                    BoundaryCondition condition = conditions.get(0);
                    logger.debug("Start condition START [{}] fulfilled for page: {}", condition, page);
                    currentSection = new Section(i + condition.getModifier());

                    // Jesli to ostatnia strona dokumentu - sprawdzamy jeszcze od razu, czy nie spelnia LastPageBoundaryCondition
                    if (isLastPage(pages, i)) {
                        conditions = boundary.matchingEndCondition(page);
                        if (conditions != null && fulfilledLastPageCondition(conditions)) {
                            addNewSection(sections, page, getLastPageCondition(conditions), currentSection, i);
                            currentSection = null;
                        }
                    }
                }

            }
            // Szukanie EndCondition
            else {
                // End conditions are checked only from the page after the start, since the start
                // page took the other branch.
                List<BoundaryCondition> conditions = boundary.matchingEndCondition(page);

                if (!conditions.isEmpty()) {
                    BoundaryCondition condition = conditions.get(0);
                    addNewSection(sections, page, condition, currentSection, i);
                    // I czyscimy currentSection
                    currentSection = null;

                    if (!condition.inclusiveEnd()) {
                        // For an exclusive end, the page is examined again on the next pass as a
                        // possible start, so it can open the next section: an exclusive end on
                        // page 5 ends the section at 4, and page 5 is then tested against the
                        // start conditions.
                        i--;
                    }
                }
            }
        }// end FOR

        // A section still open when the pages run out is dropped with only a warning, so its pages
        // are neither marked nor returned.
        if (currentSection != null) {
            logger.warn(
                    "Condition ending section has not been fulfilled [{}] - incorrect definition of the boundaries of the document",
                    currentSection);
        }
        return sections;
    }

    private boolean isLastPage(PageSet pages, int i) {
        return i == pages.getSize() - 1;
    }

    private BoundaryCondition getLastPageCondition(List<BoundaryCondition> conditions) {
        for (BoundaryCondition condition : conditions) {
            if (condition instanceof LastPageBoundaryCondition) {
                return condition;
            }
        }
        return null;
    }

    private boolean fulfilledLastPageCondition(List<BoundaryCondition> conditions) {
        return getLastPageCondition(conditions) != null;
    }

    private void addNewSection(List<Section> sections, Page page, BoundaryCondition condition, Section currentSection,
            int i) {
        logger.debug("End condition END [{}] fulfilled for page: {}", condition, page);
        currentSection.end(getEndIndex(condition, i, page));

        logger.debug("Designated section [{}:{}]", currentSection.getStartIndex(), currentSection.getEndIndex());
        sections.add(currentSection);
    }

    private int getEndIndex(BoundaryCondition condition, int i, Page page) {
        // An inclusive end falls on the matching page and an exclusive end on the page before it,
        // and then the modifier shifts the result: an exclusive end on page 7 with modifier 1
        // gives 6 + 1 = 7.
        return (condition.inclusiveEnd() ? i : i - 1) + condition.getModifier();
    }

    private ClassifiedDocument createDocumentFromSection(Document document, Section section, IndexSet indexes,
            IndexValueSet knownIndexes) {
        ClassifiedDocument classifiedDocument = new ClassifiedDocument(document);

        // Strony sekcji
        List<Page> sectionPages = getSectionPages(section, document);
        for (Page page : sectionPages) {
            classifiedDocument.addPage(page);
        }
        classifiedDocument.setSection(section);

        // Indeksy
        IndexValueSet indexesValues = resolveIndexes(classifiedDocument, indexes, knownIndexes);
        for (IndexValue<?> indexValue : indexesValues) {
            classifiedDocument.addIndexValue(indexValue);
        }

        return classifiedDocument;
    }

    private List<Page> getSectionPages(Section section, PageSet pageSet) {
        List<Page> pages = new ArrayList<>();
        for (Integer pageNumber : section) {
            try {
                pages.add(pageSet.getPage(pageNumber));
            } catch (PageNotFoundException e) {
                logger.warn("Designated section [{}] goes beyond the size of the document [{}]. This page will be skipped.", section,
                        pageSet);
            }
        }
        return pages;
    }

    private IndexValueSet resolveIndexes(PageSet pageSet, IndexSet indexes, IndexValueSet knownIndexes) {
        // When set-level values are known, the pages are wrapped in an IndexedPageSet that carries
        // them, and every index resolves against that wrapper instead of the bare pages.
        PageSet usedPageSet = knownIndexes == null ? pageSet : new IndexedPageSet(pageSet, knownIndexes);
        IndexValueSet values = new IndexValueSet();
        for (Index<?> index : indexes) {
            logger.debug("Calculation value of the index [{}] in document [{}]", index, pageSet);
            IndexValue<?> indexValue = index.resolveValue(usedPageSet);
            // Indexes that resolve to null are left out rather than stored as empty values.
            if (indexValue != null) {
                logger.debug("Calculation value of the index [{}]: {}", index, indexValue);
                values.addIndex(indexValue);
            }
        }
        return values;
    }

}
