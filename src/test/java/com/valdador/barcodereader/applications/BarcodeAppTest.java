/*
 * Runs BarcodeApp end to end against an in-memory archive. runOn writes a PDF of the given pages
 * and stores it as the activity's source document. It then fills the application parameters and
 * output variables and executes the app in a Spring context built by Runner. Tests inspect the
 * documents and events the archive recorded and the values written to the output variables. A test
 * must set any parameter it changes before calling runOn, because runOn keeps only those it fills
 * with putIfAbsent.
 */
package com.valdador.barcodereader.applications;

import static com.valdador.barcodereader.TestPdfs.page;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.plusmpm.util.documents.DocumentEventTypes;
import com.valdador.barcodereader.TestPdfs;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.memory.InMemoryArchive;
import com.valdador.pwfl.archive.memory.InMemoryArchive.Event;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.runner.Runner;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.variable.Variable;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class BarcodeAppTest {

    /**
     * Output parameter names. Each gets a fresh Variable before the run, so the test can read what
     * the app wrote into it.
     */
    private static final String[] OUTPUTS = { "sourceDocumentsIdsOutput", "targetDocumentsIdsOutput", "packagesIdsOutput",
            "packagesBarcodesOutput", "barcodesOutput", "targetDocumentsFileIdsOutput", "documentClassesOutput" };

    @TempDir
    Path dir;

    /** Parameters of the run; a test may set undefinedDocumentsHandling or addDocumentsToProcess first. */
    private final Map<String, Object> values = new HashMap<>();

    private InMemoryArchive runOn(String[]... pages) throws Exception {
        // The archive lives under the test's temporary directory, so each test starts with an
        // empty one.
        InMemoryArchive archive = new InMemoryArchive(dir.resolve("archive").toFile());
        List.of("Invoice", "Contract", "Unclassified").forEach(archive::addDocumentClass);
        DocumentDefinition source = new DocumentDefinition();
        source.setFileName("scan.pdf");
        source.setInputStream(new FileInputStream(TestPdfs.write(dir.resolve("scan.pdf").toFile(), pages)));
        source.setProcessId("process");
        source.setActivityId("activity");
        // The source is the archive's first document, so documents the app creates follow it; in
        // the first test they get ids 2, 3 and 4.
        archive.addDocument(source);
        // The four arrays are read position by position. Pattern INV-.* with CODE_128 belongs to
        // Invoice, and CON-.* with QR_CODE belongs to Contract; both have package id P1.
        values.put("packageBarcodeIds", new String[] { "P1", "P1" });
        values.put("barcodePatterns", new String[] { "INV-.*", "CON-.*" });
        values.put("documentClassesNames", new String[] { "Invoice", "Contract" });
        values.put("barcodesTypes", new String[] { "CODE_128", "QR_CODE" });
        // putIfAbsent keeps a value a test set beforehand.
        values.putIfAbsent("undefinedDocumentsHandling", "MOVE");
        values.put("undefinedDocumentsClass", "Unclassified");
        values.put("username", "admin");
        values.putIfAbsent("addDocumentsToProcess", Boolean.FALSE);
        for (String output : OUTPUTS) {
            values.put(output, new Variable());
        }
        String tmp = System.getProperty("java.io.tmpdir");
        // Points the temp directory property at an empty folder for the run, so the tests can
        // count what is left in it afterwards. The old value is restored in finally, even when the
        // app throws.
        System.setProperty("java.io.tmpdir", Files.createDirectories(dir.resolve("tmp")).toString());
        // try-with-resources closes the Spring context whether the app returns or throws.
        try (AnnotationConfigApplicationContext context = Runner.context(archive)) {
            context.getBean(BarcodeApp.class).execute(new ApplicationContext("process", "activity"), new Parameters(values));
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
        return archive;
    }

    private Object[] output(String name) {
        // After a run, each output Variable holds an array, which the tests compare element by
        // element.
        return (Object[]) ((Variable) values.get(name)).getValue();
    }

    private static String describe(InMemoryArchive archive, WfDocument document) {
        try (PDDocument pdf = PDDocument.load(new File(document.getFile().getFullPath()))) {
            // The class id is taken as one more than the class's index in getAll. A two-page
            // Invoice document describes as "Invoice:2".
            String className = archive.getAll().get((int) (document.getDocumentClassId() - 1)).getName();
            return className + ":" + pdf.getNumberOfPages();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void splitsActivityDocumentsByBarcodesIntoArchiveDocuments() throws Exception {
        // Page 1 starts an invoice that also takes page 2, and page 3 starts a contract. Under
        // MOVE, the leading blank page becomes the Unclassified document, created last.
        InMemoryArchive archive = runOn(page(), page("CODE_128:INV-1"), page(), page("QR_CODE:CON-1"));

        // Skips the source document at index 0.
        List<WfDocument> created = archive.getDocuments().subList(1, archive.getDocuments().size());
        assertEquals(List.of("Invoice:2", "Contract:1", "Unclassified:1"),
                created.stream().map(document -> describe(archive, document)).collect(Collectors.toList()));
        // All three documents come from source document 1.
        assertArrayEquals(new Long[] { 1L, 1L, 1L }, output("sourceDocumentsIdsOutput"));
        assertArrayEquals(new Long[] { 2L, 3L, 4L }, output("targetDocumentsIdsOutput"));
        // The unclassified document has no barcode, so empty strings fill its positions.
        assertArrayEquals(new String[] { "INV-1", "CON-1", "" }, output("barcodesOutput"));
        assertArrayEquals(new String[] { "Invoice", "Contract", "Unclassified" }, output("documentClassesOutput"));
        assertArrayEquals(new String[] { "P1", "P1", "" }, output("packagesIdsOutput"));
        // Each entry lists the package id and then the invoice and contract barcodes seen so far.
        // So the invoice's entry ends with an empty contract slot, and the unclassified document's
        // entry is empty.
        assertArrayEquals(new String[] { "P1:INV-1:", "P1:INV-1:CON-1", "" }, output("packagesBarcodesOutput"));
        assertEquals(0, dir.resolve("tmp").toFile().list().length, "the source's scratch file is deleted");
    }

    @Test
    void twoMatchingBarcodesOnOnePageStopTheRun() {
        // Both barcodes on the one page match a pattern, which the app rejects; the error surfaces
        // from runOn.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> runOn(page("CODE_128:INV-1", "QR_CODE:CON-1")));
        assertEquals("Application is not accepting multiple barcodes on one page!", error.getMessage());
        // A failed run must also leave the temp folder empty.
        assertEquals(0, dir.resolve("tmp").toFile().list().length, "the source's scratch file is deleted");
    }

    @Test
    void unclassifiedLeadingPagesAreRecordedWithoutADocument() throws Exception {
        values.put("undefinedDocumentsHandling", "UNCLASSIFIED");

        // With UNCLASSIFIED, the blank leading page is listed in the outputs with id 0 and an
        // empty class, but no archive document is made. So the archive holds only the source and
        // the invoice.
        InMemoryArchive archive = runOn(page(), page("CODE_128:INV-1"));

        assertEquals(2, archive.getDocuments().size());
        assertArrayEquals(new Long[] { 2L, 0L }, output("targetDocumentsIdsOutput"));
        assertEquals(0L, output("targetDocumentsFileIdsOutput")[1]);
        assertArrayEquals(new String[] { "Invoice", "" }, output("documentClassesOutput"));
    }

    @Test
    void documentsAddedToProcessGetTheAddToProcessEvent() throws Exception {
        values.put("addDocumentsToProcess", Boolean.TRUE);

        InMemoryArchive archive = runOn(page(), page("CODE_128:INV-1"));

        // Each created document gets a new-document event followed by an add-to-process event. The
        // invoice (2) comes before the Unclassified document made from the leading page (3).
        assertEquals(List.of(new Event(2L, DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE), new Event(2L, DocumentEventTypes.ADD_DOCUMENT_TO_PROCESS),
                new Event(3L, DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE), new Event(3L, DocumentEventTypes.ADD_DOCUMENT_TO_PROCESS)),
                archive.getEvents());
    }

    @Test
    void noBarcodeLeavesOutputVariablesUntouched() throws Exception {
        values.put("undefinedDocumentsHandling", "SKIP");

        // With SKIP and no barcode on any page, nothing is produced, and every output variable
        // keeps its null value.
        runOn(page(), page());

        for (String name : OUTPUTS) {
            assertNull(((Variable) values.get(name)).getValue(), name);
        }
    }
}
