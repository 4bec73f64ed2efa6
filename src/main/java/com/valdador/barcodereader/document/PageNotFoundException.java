package com.valdador.barcodereader.document;

/**
 * There is no page at the asked index of a page set.
 */
public class PageNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PageNotFoundException(PageSet pageSet, int index) {
        super("Page " + index + " not found in " + pageSet);
    }
}
