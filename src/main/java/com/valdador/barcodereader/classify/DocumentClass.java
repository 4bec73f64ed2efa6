/*
 * Holds a configured document class: a required name, a boundary and a destination set after
 * construction, and an ordered index set that grows as indexes are added. Boundary and destination
 * stay null until set; the configuration reader always sets a boundary, though possibly one with
 * no conditions.
 */
package com.valdador.barcodereader.classify;

import com.valdador.barcodereader.classify.boundary.Boundary;
import com.valdador.barcodereader.classify.index.Index;
import com.valdador.barcodereader.classify.index.support.IndexSet;
import com.valdador.barcodereader.file.Destination;

import org.apache.commons.lang3.Validate;

/**
 * A class of documents: its boundary, its indexes and the destination its documents are written
 * to.
 */
public class DocumentClass implements Classifier {

    private String name;
    private Boundary boundary;
    private IndexSet indexes;
    private Destination destination;

    public DocumentClass(String name) {
        Validate.notBlank(name, "class requires setting the attribute 'name' in configuration file");
        this.name = name;
        // Starts empty so addIndex works right after construction.
        this.indexes = new IndexSet();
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

    public Destination getDestination() {
        return destination;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    @Override
    public String toString() {
        return "DocumentClass(" + name + ")";
    }
}
