/*
 * Wraps a page of another document so that it reports the nested document and its own position
 * within it. getSourcePage hands back the wrapped page, which PageWrapper holds as its delegate,
 * so callers can still reach the page in the source document.
 */
package com.valdador.barcodereader.document.support;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;

/**
 * A page of a {@link NestedDocument}: its own number and document, everything else from the source
 * page.
 */
public class NestedDocumentPage extends PageWrapper {

    private final NestedDocument document;
    private final int pageNumber;

    public NestedDocumentPage(NestedDocument document, Page sourcePage, int pageNumber) {
        super(sourcePage);
        this.document = document;
        // Position within the nested document, counted from 0, and independent of the source
        // page's own number.
        this.pageNumber = pageNumber;
    }

    public Page getSourcePage() {
        return getDelegate();
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public String toString() {
        // Shown counted from 1: page number 0 prints as "Page #1".
        return "Page #" + (pageNumber + 1) + " " + document;
    }
}
