package com.valdador.barcodereader.file;

/**
 * Gives source files one at a time.
 */
public interface FileProvider {

    boolean hasNext();

    SourceFile getNext();
}
