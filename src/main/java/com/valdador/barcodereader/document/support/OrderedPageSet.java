package com.valdador.barcodereader.document.support;

import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageNotFoundException;
import com.valdador.barcodereader.document.PageSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Simple implementation of {@link PageSet}, that keeps pages in the order they were added.
 */
public class OrderedPageSet implements PageSet {

    private final List<Page> pages = new ArrayList<>();

    /**
     * Adds a single <code>page</code> to this set.
     * 
     * @param page
     *            new page to add
     */
    public void addPage(Page page) {
    	Validate.notNull(page);
        pages.add(page);
    }

    /**
     * Adds all <code>pages</code> from selected <code>set</code> to this set.
     * 
     * @param set
     *            pages to add
     */
    public void addPageSet(PageSet set) {
    	// Goes through addPage, so a null page stops the copy midway, with the earlier pages
    	// already added.
    	set.getPages().stream().forEach(page -> addPage(page));
    }

    @Override
    public int getSize() {
        return pages.size();
    }

    @Override
    public Page getPage(int index) {
        try {
            // Negative and too-large indexes both end up as PageNotFoundException.
            return pages.get(index);
        } catch (IndexOutOfBoundsException exception) {
            throw new PageNotFoundException(this, index);
        }
    }

    @Override
    public List<Page> getPages() {
        // This is the internal list itself, so pages added through it skip the null check.
        return pages;
    }

    @Override
    public Iterator<Page> iterator() {
        return pages.iterator();
    }

	@Override
	public String toString() {
		return "PageSet(size:" + getSize() + ")";
	}
}
