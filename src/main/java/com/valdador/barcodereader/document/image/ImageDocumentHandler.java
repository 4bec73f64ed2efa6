package com.valdador.barcodereader.document.image;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.DocumentHandler;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageSet;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A basic {@link DocumentHandler} used to handle a simple image document, that
 * contains only one page.
 * <p>
 * Each image supported by JavaAPI (like JPG, PNG) is treated as a one-paged
 * {@link Document}.
 */
public class ImageDocumentHandler implements DocumentHandler {

    @Override
    public Document readDocument(File image) throws IOException {
        // Images have only one read mode, so the plain variant passes false.
        return readDocument(image, false);
    }

    @Override
    public Document readDocument(File image, boolean nonSeq) throws IOException {
        // ImageIO.read returns null, without throwing, when no installed reader recognizes the
        // format, and that value goes on to ImageDocument unchanged.
        BufferedImage bufferedImage = ImageIO.read(image);
        return new ImageDocument(bufferedImage, image);
    }

    @Override
    public void savePage(Page page, File destinationFile) throws IOException {
        // This is unchecked, so callers that catch only IOException will not see it.
        throw new UnsupportedOperationException("Saving not supported");
    }

    @Override
    public void savePageSet(PageSet pageSet, File destinationFile) throws IOException {
        throw new UnsupportedOperationException("Saving not supported");
    }
}
