package com.valdador.barcodereader.classify.boundary;

import com.valdador.barcodereader.document.Page;

/**
 * A condition that starts or ends a section on the page it matches. The modifier shifts the
 * section's start or end; an end that is not inclusive leaves its page out.
 */
public interface BoundaryCondition {

    boolean matches(Page page);

    int getModifier();

    boolean inclusiveEnd();
}
