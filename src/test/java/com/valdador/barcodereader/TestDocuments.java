/*
 * Builds in-memory documents for tests without any image work. document adds one page per argument
 * and resolves each page up front with one CODE_128 barcode or none, so classifiers can run
 * straight on the result. page numbers each page by the document's size at the moment the page is
 * created, so it must be called just before that page is added.
 */
package com.valdador.barcodereader;

import com.valdador.barcodereader.barcode.Barcode;
import com.valdador.barcodereader.barcode.BarcodePattern;
import com.valdador.barcodereader.barcode.BarcodeType;
import com.valdador.barcodereader.barcode.ResolvedBarcode;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.support.AbstractPage;
import com.valdador.barcodereader.document.support.OrderedPageSet;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Documents of pages already resolved: each page holds the barcode given for it as
 * "pattern:value", or none for null.
 */
public class TestDocuments {

    public static Document document(String... barcodes) {
        TestDocument document = new TestDocument();
        for (String barcode : barcodes) {
            Page page = page(document);
            List<ResolvedBarcode> resolved = new ArrayList<>();
            if (barcode != null) {
                // Splits on every colon, so "S:1" gives pattern S and value 1; any text after a
                // second colon is dropped.
                String[] patternAndValue = barcode.split(":");
                resolved.add(new ResolvedBarcode(new Barcode(patternAndValue[1], BarcodeType.CODE_128),
                        new BarcodePattern(patternAndValue[0], BarcodeType.CODE_128)));
            }
            // Pages given null are still resolved, with an empty list, so every page of the
            // document has been through resolve.
            page.resolve(resolved, new ArrayList<>());
            document.addPage(page);
        }
        return document;
    }

    public static Page page(TestDocument document) {
        // The size before the page is added is the page's index: the third page built gets 2.
        return new AbstractPage<TestDocument>(document, document.getSize()) {
            @Override
            public BufferedImage convertToImage() {
                // None of the image methods produce an image, so these pages suit only code that
                // reads their resolved barcodes.
                return null;
            }

            @Override
            public BufferedImage convertToImage(int imageType) {
                return null;
            }

            @Override
            public BufferedImage convertToImage(int imageType, int resolutionDpi) {
                return null;
            }
        };
    }

    /**
     * A bare document with no source file and nothing to free on close; the builders above fill it
     * through OrderedPageSet's addPage.
     */
    public static class TestDocument extends OrderedPageSet implements Document {

        @Override
        public File getSourceFile() {
            return null;
        }

        @Override
        public void close() {
        }
    }
}
