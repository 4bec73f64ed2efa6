/*
 * Wraps another page set, forwarding size, page access and iteration to it unchanged, and adds the
 * index values already known for those pages. BarcodeIndex detects this wrapper by its type and
 * uses those values when no matching barcode is found.
 */
package com.valdador.barcodereader.classify.index.support;

import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageSet;

import java.util.Iterator;
import java.util.List;

/**
 * A page set that also gives the index values already known for its pages.
 */
public class IndexedPageSet implements PageSet {

    private final PageSet pageSet;
    private final IndexValueSet knownIndexes;

    public IndexedPageSet(PageSet pageSet, IndexValueSet knownIndexes) {
        this.pageSet = pageSet;
        this.knownIndexes = knownIndexes;
    }

    public IndexValueSet getKnownIndexes() {
        return knownIndexes;
    }

    @Override
    public int getSize() {
        return pageSet.getSize();
    }

    @Override
    public Page getPage(int index) {
        return pageSet.getPage(index);
    }

    @Override
    public List<Page> getPages() {
        return pageSet.getPages();
    }

    @Override
    public Iterator<Page> iterator() {
        return pageSet.iterator();
    }
}
