package com.valdador.barcodereader.document;

import java.io.File;
import java.io.IOException;

/**
 * A document read from a file: its pages, and resources freed by {@link #close()}.
 */
public interface Document extends PageSet {

    /**
     * The file this document was read from; may be null.
     */
    File getSourceFile();

    void close() throws IOException;
}
