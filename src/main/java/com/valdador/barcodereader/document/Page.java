package com.valdador.barcodereader.document;

import com.valdador.barcodereader.barcode.Barcode;
import com.valdador.barcodereader.barcode.ResolvedBarcode;
import com.valdador.barcodereader.classify.Classifier;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

/**
 * Represents single {@link Document} page.
 */
public interface Page {

    /**
     * Get {@link Document} to which this page belongs.
     * 
     * @return document to which this page belongs
     */
    Document getDocument();

    /**
     * Checks if page has been resolved.
     * <p>
     * Pages needs to be resolved before {@link #hasBarcodes()},
     * {@link #hasUnresolvedBarcodes()}, {@link #getResolvedBarcodes()} and {@link #getUnresolvedBarcodes()} can be used.
     * 
     * @return <code>true</code> if page has been resolved, <code>false</code> otherwise
     */
    boolean isResolved();

    /**
     * Marks page as resolved, so that its barcodes can be accessed.
     * <p>
     * This method can be called at most once.
     * 
     * @param barcodes
     *            list of found resolved barcodes
     * @param unresolvedBarcodes
     *            list of found unresolved barcodes
     */
    void resolve(List<ResolvedBarcode> barcodes, List<Barcode> unresolvedBarcodes);

    /**
     * Checks if page contains readable barcodes.
     * 
     * @return <code>true</code> if page contains barcodes, <code>false</code> otherwise
     */
    boolean hasBarcodes();

    /**
     * Checks if the page contains detected but unreadable barcodes.
     * 
     * @return <code>true</code> if the page contains unreadable barcodes
     */
    boolean hasUnresolvedBarcodes();

    /**
     * Gets list of readable page barcodes detected on this page.
     * 
     * @return instances of {@link ResolvedBarcode} detected on this page
     */
    List<ResolvedBarcode> getResolvedBarcodes();

    /**
     * Gets list of unreadable page barcodes detected on this page.
     * 
     * @return instances of {@link Barcode} detected on this page
     */
    List<Barcode> getUnresolvedBarcodes();
    
    /**
     * Gets list of classes to which this page was classified.
     * 
     * @return list of classes to which this page was classified
     */
    List<Classifier> getClassifiedClasses();
    
    /**
     * Adds new class information for this page.
     * 
     * @param pageClass
     *            class of this document page
     */
    void classifiedTo(Classifier pageClass);

    /**
     * Get page number.
     * 
     * @return page number, counting from 0
     */
    int getPageNumber();

    /**
     * Convert this page to image.
     * 
     * @return converted image, usually a {@link BufferedImage} instance
     * @throws IOException
     *             if an error occurs while converting
     */
    BufferedImage convertToImage() throws IOException;

    /**
     * Convert this page to image.
     * 
     * @param imageType
     *            image type
     * @return converted image, usually a {@link BufferedImage} instance
     * @throws IOException
     *             if an error occurs while converting
     */
    BufferedImage convertToImage(int imageType) throws IOException;

    /**
     * Convert this page to image.
     * 
     * @param imageType
     *            image type
     * @param resolutionDpi
     *            image resolution (DPI)
     * @return converted image, usually a {@link BufferedImage} instance
     * @throws IOException
     *             if an error occurs while converting
     */
    BufferedImage convertToImage(int imageType, int resolutionDpi) throws IOException;
}
