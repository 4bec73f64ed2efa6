package com.valdador.barcodereader.file;

import java.io.File;

/**
 * A file taken from a source directory.
 */
public class SourceFile extends File {

    private static final long serialVersionUID = 1L;

    private final SourceDirectory sourceDirectory;

    public SourceFile(File file, SourceDirectory sourceDirectory) {
        super(file.getPath());
        this.sourceDirectory = sourceDirectory;
    }

    /**
     * The destination's directory when it is flat; else that directory plus this file's folder
     * relative to its source directory.
     */
    public File resolveDestination(Destination destination) {
        if (destination.isFlat()) {
            return destination.getDirectory();
        }
        String relative = sourceDirectory.getDirectory().getAbsoluteFile().toPath()
                .relativize(getAbsoluteFile().getParentFile().toPath()).toString();
        return relative.isEmpty() ? destination.getDirectory() : new File(destination.getDirectory(), relative);
    }
}
