package com.valdador.barcodereader.document.image;

import com.valdador.barcodereader.document.support.AbstractPage;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * A simple implementation of {@link Page}, used to store image type documents.
 * <p>
 * All images are treated as 1-paged documents, where the page stores the entire
 * image.
 */
public class ImageDocumentPage extends AbstractPage<ImageDocument> {

    /**
     * The stored image is treated as if rendered at this resolution, and a requested DPI is scaled
     * relative to it.
     */
    private static final int DEFAULT_USER_SPACE_UNIT_DPI = 72;
    private BufferedImage image;

    /**
     * Constructs a new <code>ImageDocumentPage</code> for given
     * <code>document</code>.
     * 
     * @param document
     *            document to which this page belongs
     * @param image
     *            an image stored on this page
     */
    public ImageDocumentPage(ImageDocument document, BufferedImage image, int pageNumber) {
        super(document, pageNumber);
        this.image = image;
    }

    @Override
    public BufferedImage convertToImage() throws IOException {
        // Returns the stored instance, so changes the caller makes show up in later conversions of
        // this page.
        return image;
    }

    @Override
    public BufferedImage convertToImage(int imageType) throws IOException {
        // The new image has the same size as the source, and drawing into it changes only the
        // pixel format.
        BufferedImage converted = new BufferedImage(image.getWidth(), image.getHeight(), imageType);
        Graphics2D graphics = converted.createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return converted;
    }

    @Override
    public BufferedImage convertToImage(int imageType, int resolution) throws IOException {
        // At 200 DPI the ratio is about 2.78, so a 1000x500 image becomes 2778x1389 after
        // rounding.
        float ratio = resolution / ((float) DEFAULT_USER_SPACE_UNIT_DPI);
        BufferedImage converted = new BufferedImage(Math.round(image.getWidth() * ratio), Math.round(image.getHeight() * ratio), imageType);
        Graphics2D graphics = converted.createGraphics();
        graphics.drawImage(image, 0, 0, converted.getWidth(), converted.getHeight(), null);
        graphics.dispose();
        return converted;
    }
}
