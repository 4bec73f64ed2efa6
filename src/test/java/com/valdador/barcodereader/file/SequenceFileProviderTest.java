/*
 * Checks that SequenceFileProvider walks its source directories one after another, giving each
 * directory's files in name order, and that a SourceDirectory's pattern and recursion flag decide
 * which files are included.
 */
package com.valdador.barcodereader.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SequenceFileProviderTest {

    @TempDir
    Path dir;

    private List<String> names(SourceDirectory... sourceDirectories) {
        FileProvider provider = new SequenceFileProvider(List.of(sourceDirectories));
        List<String> names = new ArrayList<>();
        while (provider.hasNext()) {
            // Paths are made relative to the temp folder so the expected lists are the same on
            // every run.
            names.add(dir.relativize(provider.getNext().toPath()).toString());
        }
        return names;
    }

    private File folder(String name, String... files) throws IOException {
        for (String file : files) {
            Path path = dir.resolve(name).resolve(file);
            Files.createDirectories(path.getParent());
            Files.writeString(path, file);
        }
        return dir.resolve(name).toFile();
    }

    @Test
    void filesOfEachDirectoryInTurnInNameOrder() throws IOException {
        Pattern pdf = Pattern.compile(".*\\.pdf");
        // Not recursive, so sub/d.pdf is left out, and the pattern drops c.txt; b.pdf is created
        // before a.pdf to show the order is by name.
        SourceDirectory first = new SourceDirectory(folder("a", "b.pdf", "a.pdf", "c.txt", "sub/d.pdf"), pdf, false);
        SourceDirectory second = new SourceDirectory(folder("b", "z.pdf", "sub/y.txt"), null, true);

        // In b a null pattern lets y.txt in and recursion reaches sub; b/sub/y.txt comes first
        // because sub sorts before z.pdf.
        assertEquals(List.of("a/a.pdf", "a/b.pdf", "b/sub/y.txt", "b/z.pdf"), names(first, second));
        assertEquals(List.of("a/a.pdf", "a/b.pdf", "a/sub/d.pdf"), names(new SourceDirectory(first.getDirectory(), pdf, true)));
    }
}
