package com.valdador.barcodereader.classify.index.support;

import com.valdador.barcodereader.classify.index.IndexValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Resolved index values, in the order they were added.
 */
public class IndexValueSet implements Iterable<IndexValue<?>> {

    private final List<IndexValue<?>> values = new ArrayList<>();

    public void addIndex(IndexValue<?> value) {
        values.add(value);
    }

    /**
     * The first value of the index with this name, or null.
     */
    public IndexValue<?> getIndexValue(String name) {
        return values.stream().filter(value -> value.getIndex().getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public Iterator<IndexValue<?>> iterator() {
        return values.iterator();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
