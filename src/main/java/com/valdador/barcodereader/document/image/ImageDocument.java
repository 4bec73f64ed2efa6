/*
 * Wraps an already loaded image as a document whose single page, numbered 0, is made in the
 * constructor. close does nothing, because no file or stream is held here.
 */
package com.valdador.barcodereader.document.image;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.support.OrderedPageSet;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * A document of one page holding a whole image.
 */
public class ImageDocument extends OrderedPageSet implements Document {

    private final File sourceFile;

    public ImageDocument(BufferedImage image, File sourceFile) {
        this.sourceFile = sourceFile;
        // Numbered 0 because it is the first and only page added to this set.
        addPage(new ImageDocumentPage(this, image, 0));
    }

    @Override
    public File getSourceFile() {
        return sourceFile;
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "ImageDocument(" + sourceFile + ")";
    }
}
