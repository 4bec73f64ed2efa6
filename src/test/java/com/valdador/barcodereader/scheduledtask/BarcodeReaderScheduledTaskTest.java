/*
 * Runs the barcode reader end to end on real PDFs in a temp folder. A generated XML configuration
 * sets up one unit that reads PDFs from in, splits each into documents by CODE_128 and QR
 * barcodes, writes them to out named by barcode value, and moves the source to done or error.
 * Helpers build source PDFs with vector barcodes, a corrupt image stream or a broken page tree,
 * and count scratch files still held open through /proc/self/fd. The last test skips the scheduled
 * task and drives ProcessDocumentTask directly with a context whose handler fails on save.
 */
package com.valdador.barcodereader.scheduledtask;

import static com.valdador.barcodereader.TestPdfs.page;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.valdador.barcodereader.Context;
import com.valdador.barcodereader.ProcessDocumentTask;
import com.valdador.barcodereader.TestPdfs;
import com.valdador.barcodereader.Unit;
import com.valdador.barcodereader.barcode.BarcodeResolver;
import com.valdador.barcodereader.barcode.zxing.ZxingBarcodeDecoder;
import com.valdador.barcodereader.classify.boundary.BoundaryDocumentClassClassifier;
import com.valdador.barcodereader.classify.validation.support.BoundaryDocumentClassificationValidatorResolver;
import com.valdador.barcodereader.config.ConfigurationReader;
import com.valdador.barcodereader.document.PageSet;
import com.valdador.barcodereader.document.pdf.PdfDocumentHandler;
import com.valdador.barcodereader.file.SourceFile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.apache.log4j.Logger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDJpeg;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BarcodeReaderScheduledTaskTest {

    @TempDir
    Path dir;

    /**
     * The doc class starts on a DOC- barcode and ends just before the next DOC- page, since
     * inclusive is false, or at the last page; the att class starts on ATT- and runs to the last
     * page, so it can overlap doc sections. Both name the output by the barcode value through the
     * number index, and both success and error moves keep the source's file name.
     */
    private String config(String classifyMethod, String pageInClass) throws Exception {
        String config = "<barcode-reader working-threads='2'>"
                + "<unit name='mail' classify-method='" + classifyMethod + "' page-in-class='" + pageInClass + "'>"
                + "<source directory='" + dir.resolve("in") + "' pattern='.*\\.pdf'/>"
                + "<barcode name='doc' types='CODE_128' pattern='DOC-.*'/>"
                + "<barcode name='att' types='CODE_128 QR_CODE' pattern='ATT-.*'/>"
                + "<class name='doc'><boundary><start type='barcode' barcode='doc'/>"
                + "<end type='barcode' barcode='doc' inclusive='false'/><end type='last-page'/></boundary>"
                + "<index name='number' barcode='doc'/>"
                + "<destination directory='" + dir.resolve("out") + "' filename='${number}.pdf'/></class>"
                + "<class name='att'><boundary><start type='barcode' barcode='att'/><end type='last-page'/></boundary>"
                + "<index name='number' barcode='att'/>"
                + "<destination directory='" + dir.resolve("out") + "' filename='${number}.pdf'/></class>"
                + "<success-actions><move directory='" + dir.resolve("done") + "' filename='${filename}'/></success-actions>"
                + "<error-actions><move directory='" + dir.resolve("error") + "' filename='${filename}'/></error-actions>"
                + "</unit></barcode-reader>";
        // Files.writeString returns the path written, which is what the task is given to read.
        return Files.writeString(dir.resolve("config.xml"), config).toString();
    }

    private void run(String classifyMethod, String pageInClass) throws Exception {
        new BarcodeReaderScheduledTask().execute(config(classifyMethod, pageInClass), Logger.getLogger(getClass()));
    }

    /** Runs with java.io.tmpdir pointed at dir/tmp, where the read documents' scratch files go. */
    private void runWithScratchFolder(String classifyMethod, String pageInClass) throws Exception {
        // The old value is put back in finally so that a failing run does not leave later tests
        // writing scratch files into this test's temp folder.
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", Files.createDirectories(dir.resolve("tmp")).toString());
        try {
            run(classifyMethod, pageInClass);
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
    }

    private File in(String name) throws Exception {
        return Files.createDirectories(dir.resolve("in")).resolve(name).toFile();
    }

    /** One page with a CODE_128 drawn as vector bars and a small logo image beside it. */
    private static void writeVectorBarcodeWithLogo(File file, String value) throws Exception {
        // Width and height 0 let the writer use its minimal size; only row 0 is read below, since
        // every row of this one-dimensional code holds the same bars.
        BitMatrix bars = new MultiFormatWriter().encode(value, BarcodeFormat.CODE_128, 0, 0);
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDPage.PAGE_SIZE_A4);
            document.addPage(page);
            PDPageContentStream content = new PDPageContentStream(document, page);
            // The page thus holds an image that is not the barcode, while the barcode itself
            // exists only as filled rectangles.
            content.drawXObject(new PDPixelMap(document, new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB)), 400, 700, 80, 40);
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, 0)) {
                    // Each set module becomes a bar 2 points wide and 80 tall, so module x starts
                    // at 100 + 2x; module 10, for one, starts at 120.
                    content.fillRect(100 + 2 * x, 500, 2, 80);
                }
            }
            content.close();
            document.save(file);
        }
    }

    /** One page whose whole-page JPEG is packed in a Flate stream that can't be inflated. */
    private static void writeCorruptImage(File file) throws Exception {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDPage.PAGE_SIZE_A4);
            document.addPage(page);
            PDStream stream = new PDStream(document, new ByteArrayInputStream(new byte[] { 0x78, (byte) 0x9c, -1, -1, -1, -1 }), true);
            // Filters are applied in the order listed, so the Flate step has to succeed before the
            // JPEG data is reached.
            stream.setFilters(List.of(COSName.FLATE_DECODE, COSName.DCT_DECODE));
            stream.getStream().setItem(COSName.SUBTYPE, COSName.IMAGE);
            PDJpeg image = new PDJpeg(stream);
            // No image is encoded here, so the dictionary entries are set by hand to describe a
            // 124 by 175 8-bit gray image.
            image.setWidth(124);
            image.setHeight(175);
            image.setBitsPerComponent(8);
            image.setColorSpace(new PDDeviceGray());
            PDPageContentStream content = new PDPageContentStream(document, page);
            // Drawn over the whole media box, so the page is one full-page image.
            content.drawXObject(image, 0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
            content.close();
            document.save(file);
        }
    }

    /** A PDF that loads but whose catalog gives a number for its page tree. */
    private static void writeNumberForPageTree(File file) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(bytes);
        }
        // The PDF is built normally, then the catalog's page tree reference is replaced by a
        // number padded with spaces to the same twelve characters, so the byte offsets in the
        // cross-reference table still hold and the file loads. ISO-8859-1 maps each byte to one
        // char and back, so the binary content survives the round trip.
        Files.writeString(file.toPath(), bytes.toString(StandardCharsets.ISO_8859_1).replace("/Pages 2 0 R", "/Pages 7    "),
                StandardCharsets.ISO_8859_1);
    }

    /** Files under dir/tmp that this process still holds open. */
    private long openScratchFiles() throws Exception {
        // Linux only: each entry of /proc/self/fd is a link to what that descriptor has open, so
        // links pointing into dir/tmp are scratch files not yet closed.
        try (Stream<Path> descriptors = Files.list(Path.of("/proc/self/fd"))) {
            return descriptors.filter(descriptor -> {
                try {
                    return Files.readSymbolicLink(descriptor).startsWith(dir.resolve("tmp"));
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    private static int pages(File file) throws Exception {
        try (PDDocument document = PDDocument.load(file)) {
            return document.getNumberOfPages();
        }
    }

    @Test
    void splitsSourceByBarcodesAndMovesIt() throws Exception {
        TestPdfs.write(in("scan.pdf"), page("CODE_128:DOC-A"), page("CODE_128:ATT-1"), page("CODE_128:DOC-B"), page());
        // The second source checks that a barcode drawn as vector rectangles next to an unrelated
        // image is still found.
        writeVectorBarcodeWithLogo(in("logo.pdf"), "DOC-C");
        runWithScratchFolder("STANDARD", "MANY");

        assertArrayEquals(new String[] { "ATT-1.pdf", "DOC-A.pdf", "DOC-B.pdf", "DOC-C.pdf" }, written());
        // Traced with the config: DOC-A starts on page 1 and stops before DOC-B, so pages 1 and 2;
        // DOC-B takes pages 3 and 4; ATT-1 starts on page 2 and runs to the end, so pages 2 to 4.
        assertEquals(2, pages(dir.resolve("out/DOC-A.pdf").toFile()));
        assertEquals(2, pages(dir.resolve("out/DOC-B.pdf").toFile()));
        assertEquals(3, pages(dir.resolve("out/ATT-1.pdf").toFile()));
        assertTrue(dir.resolve("done/scan.pdf").toFile().exists());
        assertFalse(in("scan.pdf").exists());
        assertEquals(0, dir.resolve("tmp").toFile().list().length, "the scratch file of the read document is deleted");
    }

    private String[] written() {
        String[] written = dir.resolve("out").toFile().list();
        Arrays.sort(written);
        return written;
    }

    @Test
    void pageInClassOneDropsSectionsStartingInsideAKeptOne() throws Exception {
        TestPdfs.write(in("scan.pdf"), page("CODE_128:DOC-A"), page("CODE_128:ATT-1"), page("CODE_128:DOC-B"), page());
        TestPdfs.write(in("pair.pdf"), page("CODE_128:DOC-X", "QR_CODE:ATT-X"), page());

        // With ONE, a section that starts on a page already in a kept section is dropped: ATT-1
        // begins on page 2 inside DOC-A, leaving DOC-A and DOC-B from scan.pdf. pair.pdf starts
        // DOC-X and ATT-X on the same page and only one of them is written, three files in all.
        run("STANDARD", "ONE");

        List<String> written = List.of(written());
        assertEquals(3, written.size(), "of two sections starting on the same page one is written: " + written);
        assertTrue(written.containsAll(List.of("DOC-A.pdf", "DOC-B.pdf")));
    }

    @Test
    void failedFilesGoThroughErrorActions() throws Exception {
        File unreadable = in("broken.pdf");
        Files.writeString(unreadable.toPath(), "not a pdf");
        // Backdated two hours so it counts as settled and is read; fresh.pdf keeps its current
        // time and is left for a later run.
        unreadable.setLastModified(System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        Files.writeString(in("fresh.pdf").toPath(), "not a pdf yet");
        // Under ALLPAGES the first page, with no barcode, gets no class, so validation fails and
        // the whole file goes to error with nothing written.
        TestPdfs.write(in("partly.pdf"), page(), page("CODE_128:DOC-A"));
        writeCorruptImage(in("corrupt.pdf"));
        // pages.pdf has no assertion of its own; it adds a read that fails after loading, which
        // the open-file count at the end also covers.
        writeNumberForPageTree(in("pages.pdf"));

        runWithScratchFolder("ALLPAGES", "MANY");
        PdfDocumentHandler handler = new PdfDocumentHandler();
        handler.setTempDirectory(dir.resolve("tmp").toFile());
        // A direct read of fresh.pdf with dir/tmp as scratch folder must throw, since its text is
        // not a PDF; the empty-folder check below then covers this failed read too.
        assertThrows(IOException.class, () -> handler.readDocument(in("fresh.pdf"), true));

        assertTrue(dir.resolve("error/broken.pdf").toFile().exists());
        assertTrue(dir.resolve("error/partly.pdf").toFile().exists());
        assertTrue(dir.resolve("error/corrupt.pdf").toFile().exists());
        assertEquals(0, dir.resolve("out").toFile().list().length);
        assertTrue(in("fresh.pdf").exists(), "a file modified within the hour waits for the next run");
        assertFalse(dir.resolve("error/fresh.pdf").toFile().exists());
        assertEquals(0, dir.resolve("tmp").toFile().list().length, "both reads of the retried file are closed");
        assertEquals(0, openScratchFiles(), "the scratch files of failed reads are closed");
    }

    @Test
    void aFailedWriteGoesThroughErrorActions() throws Exception {
        File scan = TestPdfs.write(in("scan.pdf"), page("CODE_128:DOC-A"));
        // The unit is read from the same configuration, so its source and error actions match
        // those of the full run.
        Unit unit = ConfigurationReader.read(config("STANDARD", "MANY")).getUnits().get(0);
        Context context = new Context();
        // Only savePageSet is overridden, so reading and classifying go as normal and the failure
        // comes at the write, wrapped as the PDF library wraps a full disk.
        context.registerDocumentHandler(new PdfDocumentHandler() {
            @Override
            public void savePageSet(PageSet pages, File destinationFile) throws IOException {
                // as when the disk is full
                throw new IOException("Error generating PDF document", new COSVisitorException(new IOException("No space left on device")));
            }
        });
        context.registerBarcodeResolver(new BarcodeResolver(new ZxingBarcodeDecoder()));
        context.registerDocumentClassClassifier(new BoundaryDocumentClassClassifier());
        context.registerClassificationValidatorResolver(new BoundaryDocumentClassificationValidatorResolver());

        new ProcessDocumentTask(new SourceFile(scan, unit.getSources().get(0)), unit, context).execute();

        assertTrue(dir.resolve("error/scan.pdf").toFile().exists());
    }
}
