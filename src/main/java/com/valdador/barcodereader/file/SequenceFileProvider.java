package com.valdador.barcodereader.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The files of each source directory in turn, in name order, listed when the provider is created:
 * subfolders too when the directory is recursive, and only names matching its pattern when one is
 * set.
 */
public class SequenceFileProvider implements FileProvider {

    private final Iterator<SourceFile> files;

    public SequenceFileProvider(List<SourceDirectory> sourceDirectories) {
        List<SourceFile> list = new ArrayList<>();
        for (SourceDirectory sourceDirectory : sourceDirectories) {
            collect(sourceDirectory.getDirectory(), sourceDirectory, list);
        }
        this.files = list.iterator();
    }

    private void collect(File directory, SourceDirectory sourceDirectory, List<SourceFile> list) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                if (sourceDirectory.isRecursive()) {
                    collect(child, sourceDirectory, list);
                }
            } else if (sourceDirectory.getPattern() == null || sourceDirectory.getPattern().matcher(child.getName()).matches()) {
                list.add(new SourceFile(child, sourceDirectory));
            }
        }
    }

    @Override
    public boolean hasNext() {
        return files.hasNext();
    }

    @Override
    public SourceFile getNext() {
        return files.next();
    }
}
