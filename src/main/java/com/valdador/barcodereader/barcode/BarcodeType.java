package com.valdador.barcodereader.barcode;

/**
 * Barcode symbologies. Each constant has the name of its ZXing BarcodeFormat, and the two are
 * mapped by name in both directions.
 */
public enum BarcodeType {
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    MAXICODE,
    PDF_417,
    QR_CODE,
    RSS_14,
    RSS_EXPANDED,
    UPC_A,
    UPC_E,
    UPC_EAN_EXTENSION
}
