/*
 * Starts or ends a section on any page carrying a resolved barcode whose pattern has the
 * configured name, using the configured shift and end inclusion.
 */
package com.valdador.barcodereader.classify.boundary.support;

import com.valdador.barcodereader.classify.boundary.BoundaryCondition;
import com.valdador.barcodereader.document.Page;

/**
 * Matches a page holding a resolved barcode of the named pattern.
 */
public class BarcodeBoundaryCondition implements BoundaryCondition {

    private final String barcodeName;
    private final int modifier;
    private final boolean inclusiveEnd;

    public BarcodeBoundaryCondition(String barcodeName, int modifier, boolean inclusiveEnd) {
        this.barcodeName = barcodeName;
        this.modifier = modifier;
        this.inclusiveEnd = inclusiveEnd;
    }

    @Override
    public boolean matches(Page page) {
        // Unresolved pages never match; on a resolved page one barcode with a matching pattern
        // name is enough, so duplicates change nothing.
        return page.isResolved() && page.getResolvedBarcodes().stream()
                .anyMatch(barcode -> barcode.getPattern().getName().equals(barcodeName));
    }

    @Override
    public int getModifier() {
        return modifier;
    }

    @Override
    public boolean inclusiveEnd() {
        return inclusiveEnd;
    }

    @Override
    public String toString() {
        return "Barcode(" + barcodeName + ")";
    }
}
