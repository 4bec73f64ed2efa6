/*
 * Ends a section on its document's final page, with no shift and with that page included.
 */
package com.valdador.barcodereader.classify.boundary.support;

import com.valdador.barcodereader.classify.boundary.BoundaryCondition;
import com.valdador.barcodereader.document.Page;

/**
 * Matches the last page of the page's own document.
 */
public class LastPageBoundaryCondition implements BoundaryCondition {

    @Override
    public boolean matches(Page page) {
        // Page numbers start at zero: in a five-page document only page number 4 matches.
        return page.getPageNumber() == page.getDocument().getSize() - 1;
    }

    @Override
    public int getModifier() {
        return 0;
    }

    @Override
    public boolean inclusiveEnd() {
        return true;
    }

    @Override
    public String toString() {
        return "LastPage";
    }
}
