/*
 * Holds the ordered pages of one piece cut from a source document, along with that source
 * document, the Section that produced the piece and the index values resolved for it. The source
 * document is required; the section stays null until setSection is called, and index values go
 * into a set created with the object, one per addIndexValue call.
 */
package com.valdador.barcodereader.classify;

import com.valdador.barcodereader.classify.boundary.Section;
import com.valdador.barcodereader.classify.index.IndexValue;
import com.valdador.barcodereader.classify.index.support.IndexValueSet;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.support.OrderedPageSet;

import org.apache.commons.lang3.Validate;

public class ClassifiedDocument extends OrderedPageSet {

    // ORIGINALNY DOKUMENT
    private Document sourceDocument;
    private Section section;
    private final IndexValueSet indexesValues;

    public ClassifiedDocument(Document sourceDocument) {
        super();
        Validate.notNull(sourceDocument);
        this.sourceDocument = sourceDocument;
        this.indexesValues = new IndexValueSet();
    }

    public Document getSourceDocument() {
        return sourceDocument;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public IndexValueSet getIndexesValues() {
        return indexesValues;
    }

    public IndexValue<?> getIndexValue(String name) {
        return indexesValues.getIndexValue(name);
    }

    public void addIndexValue(IndexValue<?> indexValue) {
        indexesValues.addIndex(indexValue);
    }

}
