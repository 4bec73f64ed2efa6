package com.valdador.barcodereader.classify.index.support;

import com.valdador.barcodereader.classify.index.Index;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The indexes of a class or class set, in the order they were added.
 */
public class IndexSet implements Iterable<Index<?>> {

    private final List<Index<?>> indexes = new ArrayList<>();

    public void addIndex(Index<?> index) {
        indexes.add(index);
    }

    @Override
    public Iterator<Index<?>> iterator() {
        return indexes.iterator();
    }
}
