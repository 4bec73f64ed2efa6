/*
 * Holds the settings for one barcode run. It is built through the Lombok builder, and @Data
 * generates its getters and setters. It carries barcode IDs, patterns, class names and types, the
 * rule for undefined documents, user, process and activity identifiers, and the source documents
 * along with the one currently being handled.
 */
package com.valdador.barcodereader.applications;

import com.valdador.pwfl.archive.WfDocument;
import lombok.Data;

import java.util.List;

/**
 * Barcode App Configuration
 */
@lombok.Builder
@Data
public class BarcodeAppConfiguration {
    private String[] packageBarcodeIds;
    private String[] barcodePatterns;
    private String[] documentClassesNames;
    private String[] barcodesTypes;
    private UndefinedDocumentHandler undefinedDocumentsHandling;
    private String undefinedDocumentsClass;
    private String username;
    private String processId;
    private String activityId;
    /**
     * Boxed Boolean, so an unset builder value stays null rather than false, and readers must
     * check for null.
     */
    private Boolean addDocumentsToProcess;
    private List<WfDocument> sourceDocuments;
    private WfDocument currentSourceDocument;

    /**
     * Options stored in undefinedDocumentsHandling; undefinedDocumentsClass is kept beside it.
     */
    public enum UndefinedDocumentHandler { SKIP, UNCLASSIFIED, MOVE }
}
