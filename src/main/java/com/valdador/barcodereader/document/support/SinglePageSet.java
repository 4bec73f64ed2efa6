package com.valdador.barcodereader.document.support;

import com.valdador.barcodereader.document.Page;

/**
 * A page set of one page.
 */
public class SinglePageSet extends OrderedPageSet {

    public SinglePageSet(Page page) {
        addPage(page);
    }
}
