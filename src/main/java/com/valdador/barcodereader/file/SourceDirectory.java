/*
 * SourceDirectory is the input location to scan, with an optional file pattern and a recursion
 * flag. The constructor creates the directory when it is missing and rejects it unless it is
 * writable and is a directory.
 */
package com.valdador.barcodereader.file;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;

public class SourceDirectory {

    private File directory;
    private Pattern pattern;
    private boolean recursive;

    public SourceDirectory(File directory, Pattern pattern, boolean recursive) {
        Validate.notNull(directory);
        if (!directory.exists())
            directory.mkdirs();

        // Both checks throw IllegalArgumentException; the write check runs first, so a failed
        // mkdirs is reported as a missing write permission.
        Validate.isTrue(directory.canWrite(), String.format("No permission to write in path: %s", directory));
        Validate.isTrue(directory.isDirectory(), String.format("Error occurred for path: %s", directory));

        this.directory = directory;
        this.recursive = recursive;
        this.pattern = pattern;
    }

    public File getDirectory() {
        return directory;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public Pattern getPattern() {
        return pattern;
    }
}
