/*
 * Passes every Page call unchanged to one non-null delegate fixed at construction, so a subclass
 * can override chosen methods and reach the wrapped page through getDelegate. It keeps no state of
 * its own: the resolution, barcode lists and classifications all live in the delegate. Changes
 * made through the wrapper are therefore seen by anyone holding the delegate, and the reverse also
 * holds.
 */
package com.valdador.barcodereader.document.support;

import com.valdador.barcodereader.barcode.Barcode;
import com.valdador.barcodereader.barcode.ResolvedBarcode;
import com.valdador.barcodereader.classify.Classifier;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Wrapper class for {@link Page}. All methods call the wrapped delegate object.
 */
public class PageWrapper implements Page {

    /**
     * Set only in the constructor and checked there for null, so no forwarding method needs its
     * own null check.
     */
    private Page delegate;

    /**
     * Create a new wrapper for <code>delegate</code> object.
     * 
     * @param delegate
     *            delegate object to wrap
     */
    public PageWrapper(Page delegate) {
    	Validate.notNull(delegate);
        this.delegate = delegate;
    }

    /**
     * Get wrapped delegate object.
     * 
     * @return wrapped delegate object
     */
    protected Page getDelegate() {
        return delegate;
    }

    @Override
    public Document getDocument() {
        return delegate.getDocument();
    }

    @Override
    public boolean isResolved() {
        return delegate.isResolved();
    }

    @Override
    public void resolve(List<ResolvedBarcode> barcodes, List<Barcode> unresolvedBarcodes) {
        // The wrapper adds no checks of its own; the rule that a page resolves once is kept or
        // broken by the delegate alone.
        delegate.resolve(barcodes, unresolvedBarcodes);
    }

    @Override
    public boolean hasBarcodes() {
        return delegate.hasBarcodes();
    }

    @Override
    public boolean hasUnresolvedBarcodes() {
        return delegate.hasUnresolvedBarcodes();
    }

    @Override
    public List<ResolvedBarcode> getResolvedBarcodes() {
        return delegate.getResolvedBarcodes();
    }

    @Override
    public List<Barcode> getUnresolvedBarcodes() {
        return delegate.getUnresolvedBarcodes();
    }
    
    @Override
    public List<Classifier> getClassifiedClasses() {
    	return delegate.getClassifiedClasses();
    }
    
    @Override
    public void classifiedTo(Classifier documentClass) {
    	delegate.classifiedTo(documentClass);
    }

    @Override
    public int getPageNumber() {
        return delegate.getPageNumber();
    }

    /**
     * Returns whatever the delegate produces, including any IOException it throws, with no caching
     * or conversion of the image.
     */
    @Override
    public BufferedImage convertToImage() throws IOException {
        return delegate.convertToImage();
    }

    @Override
    public BufferedImage convertToImage(int imageType) throws IOException {
        return delegate.convertToImage(imageType);
    }

    @Override
    public BufferedImage convertToImage(int imageType, int resolution) throws IOException {
        return delegate.convertToImage(imageType, resolution);
    }
}
