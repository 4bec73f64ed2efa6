package com.valdador.barcodereader.barcode.image;

/**
 * One image filter of a filter step: its type and its value as written in the configuration.
 */
public class FilterDefinition {

    public enum FilterType { MEDIAN, AUTOTHRESHOLD, THRESHOLD }

    private final FilterType type;
    private final String value;

    public FilterDefinition(FilterType type, String value) {
        this.type = type;
        this.value = value;
    }

    public FilterType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return type + "(" + value + ")";
    }
}
