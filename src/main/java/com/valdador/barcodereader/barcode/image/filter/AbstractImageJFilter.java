/*
 * Base for filters that change an ImageJ image in place, holding the image and the configured
 * definition that subclasses read when processing.
 */
package com.valdador.barcodereader.barcode.image.filter;

import com.valdador.barcodereader.barcode.image.FilterDefinition;

import ij.ImagePlus;

/**
 * A filter working on an ImageJ image.
 */
public abstract class AbstractImageJFilter implements Filter {

    protected final ImagePlus imagePlus;
    protected final FilterDefinition filterDefinition;

    public AbstractImageJFilter(ImagePlus imagePlus, FilterDefinition filterDefinition) {
        this.imagePlus = imagePlus;
        this.filterDefinition = filterDefinition;
    }
}
