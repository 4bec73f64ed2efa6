package com.valdador.barcodereader.barcode.image.filter;

/**
 * An image operation applied in place.
 */
public interface Filter {

    void process();
}
