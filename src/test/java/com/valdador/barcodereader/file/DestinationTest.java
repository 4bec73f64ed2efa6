/*
 * Tests how a Destination names and places the files it writes for a document, with a
 * DocumentHandler double that writes page counts instead of PDF content. Each test builds a
 * destination under the temp folder's out directory, hands it a source file created under in, and
 * reads back the names and contents written. The cases cover filling placeholders from index
 * values and the source name with a pattern and mask, numbered suffixes on clashing names, and one
 * file per page kept in the source's subfolder when the destination is not flat.
 */
package com.valdador.barcodereader.file;

import static com.valdador.barcodereader.TestDocuments.document;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.DocumentHandler;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageSet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DestinationTest {

    @TempDir
    Path dir;

    /**
     * Writes the number of pages saved into each file.
     */
    private final DocumentHandler handler = new DocumentHandler() {
        @Override
        public Document readDocument(File document) {
            return null;
        }

        @Override
        public Document readDocument(File document, boolean displayForViewer) {
            return null;
        }

        @Override
        public void savePage(Page page, File destinationFile) throws IOException {
            Files.writeString(destinationFile.toPath(), "1");
        }

        @Override
        public void savePageSet(PageSet pageSet, File destinationFile) throws IOException {
            Files.writeString(destinationFile.toPath(), String.valueOf(pageSet.getSize()));
        }
    };

    private Destination destination(String template, Pattern pattern, String mask, boolean flat, boolean splitPages) {
        Destination destination = new Destination();
        destination.setDirectory(dir.resolve("out").toFile());
        destination.setFilename(new Filename(template, pattern, mask));
        destination.setFlat(flat);
        destination.setSplitPages(splitPages);
        return destination;
    }

    private SourceFile sourceFile(String path) throws IOException {
        // Relative to this in folder, a path such as 2024/march/scan.pdf leaves 2024/march as the
        // subfolder that a non-flat destination repeats under out.
        SourceDirectory sourceDirectory = new SourceDirectory(dir.resolve("in").toFile(), null, true);
        File file = dir.resolve("in").resolve(path).toFile();
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "source");
        return new SourceFile(file, sourceDirectory);
    }

    private String[] written(String folder) {
        // File.list gives names in no set order, so they are sorted before being compared with the
        // expected arrays.
        String[] names = dir.resolve(folder).toFile().list();
        Arrays.sort(names);
        return names;
    }

    @Test
    void namesFromIndexValuesAndSourceFileWithPatternAndMask() throws IOException {
        Properties properties = new Properties();
        properties.setProperty("number", "INV/7");
        // Traced by the expected name: ${number} gives INV/7, which lands as INV-7, so the slash
        // is replaced apart from the pattern; ${basename} and ${extension} give scan and pdf; the
        // pattern then turns the one space into the mask, giving INV-7_scan.pdf.
        Destination destination = destination("${number} ${basename}.${extension}", Pattern.compile(" "), "_", true, false);

        destination.writeTo(document(null, null), properties, handler, sourceFile("scan.pdf"));

        assertArrayEquals(new String[] { "INV-7_scan.pdf" }, written("out"));
        // The content is 2 because the whole two-page document was saved as one page set, not page
        // by page.
        assertEquals("2", Files.readString(dir.resolve("out/INV-7_scan.pdf")));
    }

    @Test
    void clashingNamesGetANumberedSuffix() throws IOException {
        // No property is named unknown, so the placeholder stays in the name as written and all
        // three writes want ${unknown}.pdf.
        Destination destination = destination("${unknown}.pdf", null, null, true, false);

        for (int i = 0; i < 3; i++) {
            // The cast makes null the value of a single page rather than the whole varargs array,
            // giving a one-page document.
            destination.writeTo(document((String) null), new Properties(), handler, sourceFile("scan.pdf"));
        }

        // The first write takes the bare name; later clashes get _0 and then _1 before the
        // extension, so the suffix counts from 0 on the second file.
        assertArrayEquals(new String[] { "${unknown}.pdf", "${unknown}_0.pdf", "${unknown}_1.pdf" }, written("out"));
    }

    @Test
    void splitPagesInTheSourceFilesFolderWhenNotFlat() throws IOException {
        // Not flat, so the source's subfolder is kept under out; splitPages writes one file per
        // page, and the expected names show ${pageNumber} counting from 0.
        Destination destination = destination("${basename}-${pageNumber}.pdf", null, null, false, true);

        destination.writeTo(document(null, null, null), new Properties(), handler, sourceFile("2024/march/scan.pdf"));

        assertArrayEquals(new String[] { "scan-0.pdf", "scan-1.pdf", "scan-2.pdf" }, written("out/2024/march"));
    }
}
