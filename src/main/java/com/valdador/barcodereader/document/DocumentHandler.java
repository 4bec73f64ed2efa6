package com.valdador.barcodereader.document;

import java.io.File;
import java.io.IOException;

/**
 * Operations for handling {@link Document}s.
 * 
 */
public interface DocumentHandler {

    /**
     * Open a new document.
     * 
     * @param document
     *            document file
     * @return instance of {@link Document}
     * @throws IOException
     *             if an error occurs while reading or parsing the file
     */
    Document readDocument(File document) throws IOException;

    /**
     * Open a new document.
     * 
     * @param document
     *            document file
     * @param displayForViewer
     *            whether to load the document in non-sequential mode, where supported
     * @return instance of {@link Document}
     * @throws IOException
     *             if an error occurs while reading or parsing the file
     */
    Document readDocument(File document, boolean displayForViewer)
            throws IOException;

    /**
     * Save a {@link Page} into a new document.
     * 
     * @param page
     *            page to save
     * @param destinationFile
     *            destination file where store the document
     * @throws IOException
     *             if an error occurs while writing the file
     */
    void savePage(Page page, File destinationFile) throws IOException;

    /**
     * Save a {@link PageSet} into a new document.
     * 
     * @param pageSet
     *            pages to save
     * @param destinationFile
     *            destination file where store the document
     * @throws IOException
     *             if an error occurs while writing the file
     */
    void savePageSet(PageSet pageSet, File destinationFile) throws IOException;
}
