/*
 * Groups document classes under a named set that has its own boundary and indexes, so a document
 * can be cut first into set-level pieces and then into class-level pieces. The constructor
 * requires a non-blank name, and the boundary stays null until setBoundary is called.
 */
package com.valdador.barcodereader.classify;

import com.valdador.barcodereader.classify.boundary.Boundary;
import com.valdador.barcodereader.classify.index.Index;
import com.valdador.barcodereader.classify.index.support.IndexSet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class DocumentClassSet implements Classifier {

    private String name;
    private Boundary boundary;
    private IndexSet indexes;
    private List<DocumentClass> documentClasses;

    public DocumentClassSet(String name) {
        this.indexes = new IndexSet();
        this.documentClasses = new ArrayList<>();
        Validate.notBlank(name, "class-set requires setting the attribute 'name' in configuration file");
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public Boundary getBoundary() {
        return boundary;
    }

    public void setBoundary(Boundary boundary) {
        this.boundary = boundary;
    }

    @Override
    public IndexSet getIndexes() {
        return indexes;
    }

    public void addIndex(Index<?> index) {
        indexes.addIndex(index);
    }

    /**
     * Copies each index of the given set into this set's own IndexSet, one at a time, rather than
     * keeping a reference to the given set.
     */
    public void addIndexes(IndexSet indexes) {
        for (Index<?> index : indexes) {
            addIndex(index);
        }
    }

    public List<DocumentClass> getDocumentClasses() {
        // Returns the live list, so any change the caller makes shows up in this set.
        return documentClasses;
    }

    public void addDocumentClass(DocumentClass documentClass) {
        Validate.notNull(documentClass);
        documentClasses.add(documentClass);
    }

}
