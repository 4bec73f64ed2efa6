package com.valdador.barcodereader.classify.index;

import com.valdador.barcodereader.document.PageSet;

/**
 * A named value read from the pages of a classified document.
 */
public interface Index<T> {

    String getName();

    /**
     * Null when nothing is found.
     */
    IndexValue<T> resolveValue(PageSet pageSet);
}
