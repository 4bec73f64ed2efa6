/*
 * Thresholds the wrapped ImageJ image at a fixed level that is parsed from the filter definition
 * when the filter is constructed, and skips images of type TYPE_BYTE_BINARY.
 */
package com.valdador.barcodereader.barcode.image.filter;

import com.valdador.barcodereader.barcode.image.FilterDefinition;

import java.awt.image.BufferedImage;

import ij.ImagePlus;

public class ThresholdFilter extends AbstractImageJFilter {

    private final int imageType;
    private final int threshold;

    public ThresholdFilter(FilterDefinition filterDefinition, ImagePlus imagePlus, int imageType) {
        super(imagePlus, filterDefinition);
        this.threshold = getThreshold(filterDefinition.getValue());
        this.imageType = imageType;
    }

    /**
     * Integer.parseInt rejects null, blank or non-numeric text, and each of these becomes an
     * IllegalArgumentException at construction. A value such as "128" is used as is, with no range
     * check.
     */
    private int getThreshold(String threshold) {
        try {
            return Integer.parseInt(threshold);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot parse treshold value [" + threshold + "] given in configuration file for threshold filter", e);
        }
    }

    @Override
    public void process() {
        // A binary image skips thresholding. Every other type is thresholded at the configured
        // level.
        if (imageType != BufferedImage.TYPE_BYTE_BINARY) {
            imagePlus.getProcessor().threshold(threshold);
        }
    }
}
