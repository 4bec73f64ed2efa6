package com.valdador.barcodereader.barcode;

import java.awt.image.BufferedImage;

/**
 * Finds barcodes of the given types on an image.
 */
public interface BarcodeDecoder {

    Barcode decode(BufferedImage image, BarcodeType barcodeType);

    /**
     * At most one barcode per type.
     */
    Barcode[] decode(BufferedImage image, BarcodeType... barcodeTypes);

    Barcode[] decodeMultiple(BufferedImage image, BarcodeType... barcodeTypes);
}
