package com.valdador.barcodereader.classify;

import com.valdador.barcodereader.classify.boundary.Boundary;
import com.valdador.barcodereader.classify.index.support.IndexSet;

/**
 * Something pages are classified to: its boundary splits a document into sections and its indexes
 * are resolved for each section.
 */
public interface Classifier {

    Boundary getBoundary();

    IndexSet getIndexes();
}
