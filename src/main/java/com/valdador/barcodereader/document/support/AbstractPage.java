/*
 * Holds the page state shared by the Page implementations: the owning document, a fixed page
 * number, two barcode lists set once by resolve, and a growing list of classifiers, leaving only
 * image conversion to subclasses. The barcode accessors first call checkResolved, so they throw
 * IllegalStateException until resolve has run. The classifier list is usable at any time, with no
 * resolve needed.
 */
package com.valdador.barcodereader.document.support;

import com.google.common.collect.Lists;
import com.valdador.barcodereader.barcode.Barcode;
import com.valdador.barcodereader.barcode.ResolvedBarcode;
import com.valdador.barcodereader.classify.Classifier;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Basic implementation of {@link Page} operations.
 * 
 * @param <T>
 *            type of {@link Document} this page can be part of
 */
public abstract class AbstractPage<T extends Document> implements Page {

    private final T document;
    private final int pageNumber;
    /**
     * Null until resolve runs; isResolved uses this null check as the page's only resolved flag,
     * and unresolvedBarcodes is always set in the same step.
     */
    private List<ResolvedBarcode> barcodes;
    private List<Barcode> unresolvedBarcodes;
    /**
     * Starts empty and classifiedTo appends without checking for null or duplicates;
     * getClassifiedClasses hands out this live list, so callers can change it directly.
     */
    private List<Classifier> documentClasses = Lists.newArrayList();

    /**
     * Constructs a new <code>AbstractPage</code> for given <code>document</code>
     * and <code>pageNumber</code>.
     * 
     * @param document
     *            document to which this page belongs
     * @param pageNumber
     *            page number, counting from 0
     */
    public AbstractPage(T document, int pageNumber) {
    	Validate.notNull(document);
        this.document = document;
        this.pageNumber = pageNumber;
    }

    @Override
    public T getDocument() {
        return document;
    }

    @Override
    public boolean isResolved() {
        return barcodes != null;
    }

    @Override
    public void resolve(List<ResolvedBarcode> barcodes, List<Barcode> unresolvedBarcodes) {
    	// Both lists are checked before anything is stored, so a null argument fails without
    	// leaving the page half resolved.
    	Validate.notNull(barcodes);
    	Validate.notNull(unresolvedBarcodes);
        // An empty list still counts as resolved, so a second call throws even if the first call
        // found no barcodes.
        if (isResolved()) {
            throw new IllegalStateException("Page already resolved");
        }
        // These are read-only views over the caller's lists, so later changes the caller makes to
        // those lists still show through.
        this.barcodes = Collections.unmodifiableList(barcodes);
        this.unresolvedBarcodes = Collections.unmodifiableList(unresolvedBarcodes);
    }

    @Override
    public boolean hasBarcodes() {
        checkResolved();
        return !barcodes.isEmpty();
    }

    @Override
    public boolean hasUnresolvedBarcodes() {
        checkResolved();
        return !unresolvedBarcodes.isEmpty();
    }

    @Override
    public List<ResolvedBarcode> getResolvedBarcodes() {
        checkResolved();
        return barcodes;
    }

    @Override
    public List<Barcode> getUnresolvedBarcodes() {
        checkResolved();
        return unresolvedBarcodes;
    }
    
    @Override
    public List<Classifier> getClassifiedClasses() {
    	return documentClasses;
    }
    
    @Override
    public void classifiedTo(Classifier documentClass) {
    	documentClasses.add(documentClass);
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    private void checkResolved() {
        if (!isResolved()) {
            throw new IllegalStateException("Page not yet resolved");
        }
    }

    @Override
    public String toString() {
        // Shows the page number counting from 1: pageNumber 0 prints as "Page #1".
        return "Page #" + (pageNumber + 1) + " " + document;
    }
}
