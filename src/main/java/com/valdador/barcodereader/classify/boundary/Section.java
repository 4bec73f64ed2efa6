package com.valdador.barcodereader.classify.boundary;

import java.util.Iterator;
import java.util.stream.IntStream;

/**
 * A range of page indexes, from its start to its end inclusive. The end is set once the section
 * is closed.
 */
public class Section implements Iterable<Integer> {

    private final int startIndex;
    private int endIndex;

    public Section(int startIndex) {
        this.startIndex = startIndex;
        this.endIndex = startIndex;
    }

    public void end(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    @Override
    public Iterator<Integer> iterator() {
        return IntStream.rangeClosed(startIndex, endIndex).iterator();
    }

    @Override
    public String toString() {
        return "Section[" + startIndex + ":" + endIndex + "]";
    }
}
