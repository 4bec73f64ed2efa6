/*
 * Pairs a decoded barcode's value and type with the configured pattern it matched; boundary
 * conditions and indexes look that pattern up by name.
 */
package com.valdador.barcodereader.barcode;

/**
 * A barcode together with the pattern it matched.
 */
public class ResolvedBarcode extends Barcode {

    private final BarcodePattern pattern;

    public ResolvedBarcode(Barcode barcode, BarcodePattern pattern) {
        super(barcode.getValue(), barcode.getType());
        this.pattern = pattern;
    }

    public BarcodePattern getPattern() {
        return pattern;
    }

    @Override
    public String toString() {
        return super.toString() + "->" + pattern.getName();
    }
}
