/*
 * Collects the outcome of a barcode run in seven lists. Each list starts empty and grows in call
 * order through its matching add method. @Data generates getters, setters, equals, hashCode and
 * toString over all of them.
 */
package com.valdador.barcodereader.applications;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Barcode App Results
 */
@Data
public class BarcodeAppResults {
    /**
     * Fields are package-private, but the generated getters return these same list objects, so
     * changes a caller makes through a getter show up here.
     */
    List<Long> sourceDocumentsIds = new ArrayList<>();
    List<Long> targetDocumentsIds = new ArrayList<>();
    List<String> packagesBarcodes = new ArrayList<>();
    List<String> packagesIds = new ArrayList<>();
    List<String> barcodes = new ArrayList<>();
    List<String> documentClasses = new ArrayList<>();
    List<Long> targetDocumentsFileIds = new ArrayList<>();

    /**
     * Appends without checking, so a null or repeated id is stored as given.
     */
    public void addSourceDocumentId(Long id) {
        sourceDocumentsIds.add(id);
    }

    public void addTargetDocumentId(Long id) {
        targetDocumentsIds.add(id);
    }

    public void addPackageBarcode (String packageBarcode) {
        packagesBarcodes.add(packageBarcode);
    }

    public void addPackageId (String packageId) {
        packagesIds.add(packageId);
    }

    public void addBarcode(String barcode) {
        barcodes.add(barcode);
    }

    public void addDocumentClass (String documentClass) {
        documentClasses.add(documentClass);
    }

    public void addTargetDocumentFileId (Long id) {
        targetDocumentsFileIds.add(id);
    }
}
