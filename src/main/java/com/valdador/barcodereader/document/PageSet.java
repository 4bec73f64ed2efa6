package com.valdador.barcodereader.document;

import java.util.List;

/**
 * An ordered set of pages.
 */
public interface PageSet extends Iterable<Page> {

    int getSize();

    /**
     * @throws PageNotFoundException
     *             when there is no page at this index
     */
    Page getPage(int index);

    List<Page> getPages();
}
