/*
 * Wraps the cause of a failed barcode read and names the page it happened on in the message.
 */
package com.valdador.barcodereader.barcode;

import com.valdador.barcodereader.document.Page;

/**
 * Reading the barcodes of a page failed.
 */
public class BarcodeResolveException extends Exception {

    private static final long serialVersionUID = 1L;

    public BarcodeResolveException(Page page, Exception cause) {
        super("Could not resolve barcodes of " + page, cause);
    }
}
