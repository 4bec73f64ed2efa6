/*
 * Pairs a resolved value with the index that produced it, so that sets of values can be searched
 * by index name.
 */
package com.valdador.barcodereader.classify.index;

/**
 * The value an index resolved to.
 */
public class IndexValue<T> {

    private final Index<T> index;
    private final T value;

    public IndexValue(Index<T> index, T value) {
        this.index = index;
        this.value = value;
    }

    public Index<T> getIndex() {
        return index;
    }

    public String getStringValue() {
        // A null value stays null instead of becoming a string.
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return index.getName() + "=" + value;
    }
}
