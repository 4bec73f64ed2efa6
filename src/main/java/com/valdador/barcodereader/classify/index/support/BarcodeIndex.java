/*
 * Resolves an index from barcodes already resolved on the pages, falling back to values known
 * beforehand when the page set carries them.
 */
package com.valdador.barcodereader.classify.index.support;

import com.valdador.barcodereader.barcode.ResolvedBarcode;
import com.valdador.barcodereader.classify.index.Index;
import com.valdador.barcodereader.classify.index.IndexValue;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageSet;

/**
 * The value of the first resolved barcode of the named pattern on the pages. With none there, the
 * known value of the same name when the pages carry known values.
 */
public class BarcodeIndex implements Index<String> {

    private final String name;
    private final String barcodeName;

    public BarcodeIndex(String name, String barcodeName) {
        this.name = name;
        this.barcodeName = barcodeName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IndexValue<String> resolveValue(PageSet pageSet) {
        // Pages are walked in set order and barcodes in page order, so when two barcodes match,
        // the earlier one's value wins; unresolved pages are skipped.
        for (Page page : pageSet) {
            if (!page.isResolved()) {
                continue;
            }
            for (ResolvedBarcode barcode : page.getResolvedBarcodes()) {
                if (barcode.getPattern().getName().equals(barcodeName)) {
                    return new IndexValue<>(this, barcode.getValue());
                }
            }
        }
        if (pageSet instanceof IndexedPageSet) {
            // The known value is looked up by this index's name, not by the barcode name, and is
            // copied in its string form, which is null when the known value is null.
            IndexValue<?> known = ((IndexedPageSet) pageSet).getKnownIndexes().getIndexValue(name);
            if (known != null) {
                return new IndexValue<>(this, known.getStringValue());
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "BarcodeIndex(" + name + ")";
    }
}
