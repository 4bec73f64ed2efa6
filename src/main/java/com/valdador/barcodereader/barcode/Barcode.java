package com.valdador.barcodereader.barcode;

import java.util.Objects;

import org.apache.commons.lang3.Validate;

/**
 * A decoded barcode: its value and its type.
 */
public class Barcode {

    private final String value;
    private final BarcodeType type;

    public Barcode(String value, BarcodeType type) {
        Validate.notNull(type);
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public BarcodeType getType() {
        return type;
    }

    /**
     * Same type and same value; false for null.
     */
    public boolean equalsValues(Barcode other) {
        return other != null && type == other.type && Objects.equals(value, other.value);
    }

    @Override
    public String toString() {
        return type + "[" + value + "]";
    }
}
