package com.valdador.barcodereader.scheduledtask;

import static com.valdador.barcodereader.TestPdfs.page;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.barcodereader.TestPdfs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BarcodeReaderScheduledTaskTest {

    @TempDir
    Path dir;

    private void run(String classifyMethod) throws Exception {
        String config = "<barcode-reader working-threads='2'>"
                + "<unit name='mail' classify-method='" + classifyMethod + "' page-in-class='MANY'>"
                + "<source directory='" + dir.resolve("in") + "' pattern='.*\\.pdf'/>"
                + "<barcode name='doc' types='CODE_128' pattern='DOC-.*'/>"
                + "<class name='doc'><boundary><start type='barcode' barcode='doc'/>"
                + "<end type='barcode' barcode='doc' inclusive='false'/><end type='last-page'/></boundary>"
                + "<index name='number' barcode='doc'/>"
                + "<destination directory='" + dir.resolve("out") + "' filename='${number}.pdf'/></class>"
                + "<success-actions><move directory='" + dir.resolve("done") + "' filename='${filename}'/></success-actions>"
                + "<error-actions><move directory='" + dir.resolve("error") + "' filename='${filename}'/></error-actions>"
                + "</unit></barcode-reader>";
        Files.writeString(dir.resolve("config.xml"), config);
        new BarcodeReaderScheduledTask().execute(dir.resolve("config.xml").toString(), Logger.getLogger(getClass()));
    }

    private File in(String name) throws Exception {
        return Files.createDirectories(dir.resolve("in")).resolve(name).toFile();
    }

    private static int pages(File file) throws Exception {
        try (PDDocument document = PDDocument.load(file)) {
            return document.getNumberOfPages();
        }
    }

    @Test
    void splitsSourceByBarcodesAndMovesIt() throws Exception {
        TestPdfs.write(in("scan.pdf"), page("CODE_128:DOC-A"), page(), page("CODE_128:DOC-B"), page());
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", Files.createDirectories(dir.resolve("tmp")).toString());
        try {
            run("STANDARD");
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }

        String[] written = dir.resolve("out").toFile().list();
        Arrays.sort(written);
        assertArrayEquals(new String[] { "DOC-A.pdf", "DOC-B.pdf" }, written);
        assertEquals(2, pages(dir.resolve("out/DOC-A.pdf").toFile()));
        assertEquals(2, pages(dir.resolve("out/DOC-B.pdf").toFile()));
        assertTrue(dir.resolve("done/scan.pdf").toFile().exists());
        assertFalse(in("scan.pdf").exists());
        assertEquals(0, dir.resolve("tmp").toFile().list().length, "the scratch file of the read document is deleted");
    }

    @Test
    void failedFilesGoThroughErrorActions() throws Exception {
        File unreadable = in("broken.pdf");
        Files.writeString(unreadable.toPath(), "not a pdf");
        unreadable.setLastModified(System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        TestPdfs.write(in("partly.pdf"), page(), page("CODE_128:DOC-A"));

        run("ALLPAGES");

        assertTrue(dir.resolve("error/broken.pdf").toFile().exists());
        assertTrue(dir.resolve("error/partly.pdf").toFile().exists());
        assertEquals(0, dir.resolve("out").toFile().list().length);
    }
}
