/*
 * Splits each configured source document into new archive documents wherever a page carries a
 * barcode that matches a configured pattern, and records every created document in a results
 * object. execute builds the packages once, then for each source document loads it, resolves
 * barcodes on its pages with a ZXing-based decoder, and walks the pages in order. A barcoded page
 * starts a new group, and pages without a barcode join the current group. Pages before the first
 * barcode are kept apart as undefined. When a group closes, it is written to a temporary PDF,
 * stored through the document service, credited to its package and passed to the configured
 * actions. prePageSet, currentBarcode and currentPageSet hold the walk state and are reset for
 * each source document, while the packages and results persist across all of them.
 */
package com.valdador.barcodereader.applications.output;

import com.valdador.barcodereader.applications.BarcodeAppConfiguration;
import com.valdador.barcodereader.applications.BarcodeAppResults;
import com.valdador.barcodereader.barcode.BarcodePattern;
import com.valdador.barcodereader.barcode.BarcodeResolveException;
import com.valdador.barcodereader.barcode.BarcodeResolver;
import com.valdador.barcodereader.barcode.BarcodeType;
import com.valdador.barcodereader.barcode.ResolvedBarcode;
import com.valdador.barcodereader.barcode.zxing.ZxingBarcodeDecoder;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageSet;
import com.valdador.barcodereader.document.pdf.PdfDocumentHandler;
import com.valdador.barcodereader.document.support.OrderedPageSet;
import com.valdador.barcodereader.services.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.exceptions.COSVisitorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BarcodeDocumentsCreator {

    private static final Logger log = LoggerFactory.getLogger(BarcodeDocumentsCreator.class);

    DocumentService documentService;
    private BarcodeAppConfiguration cfg;
    private BarcodeAppResults results;
    /**
     * Keyed by package id and built once per execute, so a package's barcode slots carry over from
     * one source document to the next.
     */
    Map<String, BarcodePackage> barcodePackages;

    /**
     * Pages seen before the first barcode of the current source document; no barcode names a
     * document for them.
     */
    private OrderedPageSet prePageSet = new OrderedPageSet();
    /**
     * Barcode of the page that opened currentPageSet; it stays null until the first barcoded page
     * of the current source document.
     */
    private ResolvedBarcode currentBarcode = null;
    private OrderedPageSet currentPageSet = new OrderedPageSet();

    public BarcodeDocumentsCreator(BarcodeAppConfiguration cfg, DocumentService documentService) {
        this.cfg = cfg;
        this.results = new BarcodeAppResults();
        this.documentService = documentService;
    }

    public BarcodeAppResults execute() throws COSVisitorException, BarcodeResolveException, IOException {
        preparePackages();

        // The current source document is set before resolving because pattern resolution, file
        // naming and result recording all read it from cfg.
        for (WfDocument document : cfg.getSourceDocuments()) {
            cfg.setCurrentSourceDocument(document);
            resolveBarcodesWithPatterns();
        }
        log.debug("Number of barcodes found in all documents: " + results.getBarcodes().size());
        return results;
    }

    /**
     * Groups document class names by package id, reading both config arrays at the same index, so
     * they are expected to be parallel. For example, ids [P, P, Q] with classes [Inv, Att, Memo]
     * give P→[Inv, Att] and Q→[Memo], keeping config order.
     */
    private void preparePackages() {
        Map<String, List<String>> barcodePackagesMap = new HashMap<>();
        for (int i = 0; i < cfg.getPackageBarcodeIds().length; i++) {
            if (barcodePackagesMap.get(cfg.getPackageBarcodeIds()[i]) == null) {
                barcodePackagesMap.put(cfg.getPackageBarcodeIds()[i], new ArrayList<>());
            }
            barcodePackagesMap.get(cfg.getPackageBarcodeIds()[i]).add(cfg.getDocumentClassesNames()[i]);
        }

        barcodePackages = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : barcodePackagesMap.entrySet()) {
            barcodePackages.put(entry.getKey(), new BarcodePackage(entry.getKey(), entry.getValue()));
        }
    }

    /**
     * Builds one pattern per configured entry, and each pattern accepts every configured barcode
     * type. Later steps split the name at ':' and take index 0 as the package and index 1 as the
     * class.
     */
    private void resolveBarcodesWithPatterns() throws BarcodeResolveException, IOException, COSVisitorException {
        List<BarcodePattern> barcodePatterns = new ArrayList<>();
        for (int j = 0; j < cfg.getBarcodePatterns().length; j++) {
            // pattern name has the form "packageId:documentClassName"
            barcodePatterns.add(new BarcodePattern(
                    cfg.getPackageBarcodeIds()[j] + ":" + cfg.getDocumentClassesNames()[j],
                    cfg.getBarcodePatterns()[j],
                    getBarcodeTypes()));
        }

        Document sourceDocument = documentService.getDocumentFromPath(cfg.getCurrentSourceDocument().getFile().getFullPath());
        // The finally block releases the loaded document even when resolving or document creation
        // throws.
        try {
            resolveBarcodes(sourceDocument, barcodePatterns, false);
            mergePagesIntoDocumentsWithBarcode(sourceDocument.getPages());
        } finally {
            sourceDocument.close();
        }
    }

    /**
     * Maps each type string to the enum by exact constant name; an unknown name makes valueOf
     * throw IllegalArgumentException.
     */
    private BarcodeType[] getBarcodeTypes() {
        String[] barcodesTypesStrings = cfg.getBarcodesTypes();
        BarcodeType[] barcodesTypes = new BarcodeType[barcodesTypesStrings.length];
        for (int i = 0; i < barcodesTypesStrings.length; i++) {
            barcodesTypes[i] = BarcodeType.valueOf(barcodesTypesStrings[i]);
        }
        return barcodesTypes;
    }

    /**
     * resolvePage later reads each page's getResolvedBarcodes. The flag goes to
     * setMultipleBarcodesPerPage, and the only caller passes false.
     */
    private void resolveBarcodes(Document document, List<BarcodePattern> patterns, boolean multipleBarcodesPerPage) throws BarcodeResolveException {
        ZxingBarcodeDecoder decoder = new ZxingBarcodeDecoder();
        BarcodeResolver resolver = new BarcodeResolver(decoder);
        resolver.setMultipleBarcodesPerPage(multipleBarcodesPerPage);
        resolver.resolveBarcodes(document, patterns);
    }

    /**
     * Example: pages A(none), B(X), C(none), D(Y), E(none). A goes to prePageSet, B opens group X
     * and C joins it, D closes X as {B,C} and opens Y, E joins Y. After the loop Y is stored as
     * {D,E}, then A goes to undefined handling.
     */
    private void mergePagesIntoDocumentsWithBarcode(List<Page> pages) throws IOException, COSVisitorException {
        prePageSet = new OrderedPageSet();
        currentBarcode = null;
        currentPageSet = new OrderedPageSet();

        for (Page page : pages) {
            resolvePage(page);
        }
        // No page had a barcode, so every page sits in prePageSet and the whole source goes to
        // undefined handling.
        if (currentBarcode == null) {
            resolveUndefinedPage();
            return;
        }

        // The last group is never closed inside the loop, so it is stored here. Leading pages
        // without a barcode are handled afterwards, so their result entry follows those of the
        // barcoded documents.
        createDocument();
        if (prePageSet.getSize() > 0) {
            resolveUndefinedPage();
        }
    }

    /**
     * SKIP records nothing. UNCLASSIFIED records an entry with zero ids and an empty class without
     * storing any pages. MOVE stores prePageSet as a new document in the undefined class and
     * records its ids.
     */
    private void resolveUndefinedPage() throws COSVisitorException, IOException {
        switch (cfg.getUndefinedDocumentsHandling()) {
            case SKIP:
                break;
            case UNCLASSIFIED:
                addUndefinedDocumentData(0L, 0L, "");
                break;
            case MOVE:
                WfDocument document = createUndefinedDocument();
                addUndefinedDocumentData(document.getId(), document.getFile().getId(), cfg.getUndefinedDocumentsClass());
                break;
            default:
                new IllegalArgumentException("Unknown UndefinedDocumentsHandling type!");
        }
    }

    /**
     * A page with no barcode extends the current group and a page with one barcode starts a new
     * group. More than one barcode on a page aborts the whole run.
     */
    private void resolvePage(Page page) throws COSVisitorException, IOException {
        List<ResolvedBarcode> resolvedBarcodes = page.getResolvedBarcodes();
        if (resolvedBarcodes.size() == 0) {
            resolvePageWithoutBarcode(page);
        } else if (resolvedBarcodes.size() == 1) {
            resolvePageWithBarcode(page, resolvedBarcodes);
        } else {
            throw new IllegalArgumentException("Application is not accepting multiple barcodes on one page!");
        }
    }

    /**
     * Reads currentBarcode and currentPageSet, so it must run before either is replaced. The
     * package is credited before addDocumentData, so the recorded package barcode string already
     * includes this barcode.
     */
    private void createDocument() throws COSVisitorException, IOException {
        String[] packageIdAndClassName = currentBarcode.getPattern().getName().split(":");
        WfDocument createdDocument = createDocumentFromBarcodePages();
        BarcodePackage barcodePackage = barcodePackages.get(packageIdAndClassName[0]);
        barcodePackage.addBarcodeFromDocumentClass(currentBarcode.getValue(), packageIdAndClassName[1]);
        addDocumentData(createdDocument.getId(), createdDocument.getFile().getId(), barcodePackage);
        executeDocumentActions(createdDocument);
    }

    /**
     * Closing the previous group first makes each stored document hold its barcode page plus the
     * following pages without a barcode. For the first barcode, currentPageSet is already the
     * fresh set from mergePagesIntoDocumentsWithBarcode.
     */
    private void resolvePageWithBarcode(Page page, List<ResolvedBarcode> resolvedBarcodes) throws COSVisitorException, IOException {
        if (currentBarcode != null) {
            createDocument();
            currentPageSet = new OrderedPageSet();
        }
        currentPageSet.addPage(page);
        currentBarcode = resolvedBarcodes.get(0);
    }

    /**
     * Archive actions always run; process actions run only when the config asks for documents to
     * be added to a process.
     */
    private void executeDocumentActions(WfDocument createdDocument) {
        documentService.executeNewDocumentInArchiveActions(createdDocument);
        if(cfg.getAddDocumentsToProcess()){
            documentService.executeNewDocumentInProcessActions(createdDocument);
        }
    }

    private void resolvePageWithoutBarcode(Page page) {
        if (currentBarcode == null) {
            prePageSet.addPage(page);
        } else {
            currentPageSet.addPage(page);
        }
    }

    private WfDocument createUndefinedDocument() throws COSVisitorException, IOException {
        // Named after the source document's class id, since no barcode exists for these pages.
        String newFileName = "Unclassified_" + cfg.getCurrentSourceDocument().getDocumentClassId() + ".pdf";
        File tempFile = getTempFile(newFileName);
        DocumentDefinition documentDefinition = new DocumentDefinition();
        documentDefinition.setDocumentClassId(documentService.getDocumentClassId(cfg.getUndefinedDocumentsClass()));
        documentDefinition.setFileName(newFileName);
        documentDefinition.setInputStream(getInputStream(tempFile, prePageSet));
        documentDefinition.setUserName(cfg.getUsername());
        if(cfg.getAddDocumentsToProcess()) {
            documentDefinition.setActivityId(cfg.getActivityId());
            documentDefinition.setProcessId(cfg.getProcessId());
        }
        WfDocument resultDocument = documentService.addDocument(documentDefinition);
        FileUtils.deleteQuietly(tempFile);
        executeDocumentActions(resultDocument);
        return resultDocument;
    }

    private WfDocument createDocumentFromBarcodePages() throws COSVisitorException, IOException {
        // Slashes and backslashes become underscores so the barcode can serve as a file name, e.g.
        // A/1\2 gives A_1_2.pdf.
        String newFileName = currentBarcode.getValue().replaceAll("/", "_").replaceAll("\\\\", "_") + ".pdf";
        File tempFile = getTempFile(newFileName);
        DocumentDefinition documentDefinition = new DocumentDefinition();
        // The class id comes from the class part of the pattern name.
        documentDefinition.setDocumentClassId(documentService.getDocumentClassId(currentBarcode.getPattern().getName().split(":")[1]));
        documentDefinition.setFileName(newFileName);
        documentDefinition.setInputStream(getInputStream(tempFile, currentPageSet));
        documentDefinition.setUserName(cfg.getUsername());
        if(cfg.getAddDocumentsToProcess()) {
            documentDefinition.setActivityId(cfg.getActivityId());
            documentDefinition.setProcessId(cfg.getProcessId());
        }
        WfDocument resultDocument = documentService.addDocument(documentDefinition);
        FileUtils.deleteQuietly(tempFile);
        return resultDocument;
    }

    /**
     * Places the file directly under the JVM temp directory from java.io.tmpdir with the given
     * name.
     */
    private File getTempFile(String newFileName) {
        PdfDocumentHandler handler = new PdfDocumentHandler();
        handler.getTempDirectory();
        return new File(System.getProperty("java.io.tmpdir"), newFileName);
    }

    /**
     * Writes the page set to the file as a PDF and returns an open stream over that file for the
     * DocumentDefinition.
     */
    private InputStream getInputStream(File file, PageSet pageSet) throws COSVisitorException, IOException {
        PdfDocumentHandler handler = new PdfDocumentHandler();
        handler.savePageSet(pageSet, file);
        return new FileInputStream(file);
    }

    /**
     * Each call appends one value to every list in results, so index i across the lists describes
     * the same created document.
     */
    private void addDocumentData(Long targetDocumentId, Long targetDocumentFileId, BarcodePackage barcodePackage) {
        results.addSourceDocumentId(cfg.getCurrentSourceDocument().getId());
        results.addTargetDocumentFileId(targetDocumentFileId);
        results.addTargetDocumentId(targetDocumentId);
        results.addBarcode(currentBarcode.getValue());
        results.addDocumentClass(currentBarcode.getPattern().getName().split(":")[1]);
        results.addPackageId(barcodePackage.getPackageId());
        results.addPackageBarcode(barcodePackage.getPackageBarcodes());
    }

    /**
     * Appends empty barcode and package values so the result lists stay aligned with those written
     * by addDocumentData.
     */
    private void addUndefinedDocumentData(Long targetDocumentId, Long targetDocumentFileId, String documentClass) {
        results.addSourceDocumentId(cfg.getCurrentSourceDocument().getId());
        results.addTargetDocumentFileId(targetDocumentFileId);
        results.addTargetDocumentId(targetDocumentId);
        results.addBarcode("");
        results.addDocumentClass(documentClass);
        results.addPackageId("");
        results.addPackageBarcode("");
    }

}
