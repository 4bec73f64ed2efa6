/*
 * Binarizes the ImageJ image held by the base class, either at ImageJ's automatic level shifted by
 * an offset or with plain auto thresholding. The offset is set once in the constructor as the
 * configured value minus 30, so a blank value gives -30 and a value of 30 gives 0. process then
 * applies it unless the image type is TYPE_BYTE_BINARY.
 */
package com.valdador.barcodereader.barcode.image.filter;

import com.valdador.barcodereader.barcode.image.FilterDefinition;

import java.awt.image.BufferedImage;

import ij.ImagePlus;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import org.apache.commons.lang3.StringUtils;

public class AutoThresholdFilter extends AbstractImageJFilter {

    private final int imageType;
    private final int autoThresholdOffset;

    public AutoThresholdFilter(FilterDefinition filterDefinition, ImagePlus imagePlus, int imageType) {
        super(imagePlus, filterDefinition);
        this.imageType = imageType;
        this.autoThresholdOffset = getOffset(filterDefinition.getValue());
    }

    /**
     * Subtracts 30 from the parsed number, so "40" gives 10. Any parse failure, such as "abc",
     * becomes an IllegalArgumentException with the cause attached, so a bad configuration fails
     * when the filter is built.
     */
    private int getOffset(String threshold) {
        try {
            if (StringUtils.isBlank(filterDefinition.getValue())) {
                return -30;
            } else {
                return Integer.parseInt(threshold) - 30;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot parse offset value [" + threshold + "] given in configuration file for autothreshold filter", e);
        }
    }

    @Override
    public void process() {
        // A binary image is left untouched.
        if (imageType != BufferedImage.TYPE_BYTE_BINARY) {
            ImageProcessor imageProcessor = imagePlus.getProcessor();
            // An offset of exactly 0, or a ColorProcessor, uses plain autoThreshold. Otherwise the
            // offset shifts the auto level: an auto level of 120 with offset -30 thresholds at 90.
            if(autoThresholdOffset != 0 && !(imageProcessor instanceof ColorProcessor)) {
                imageProcessor.threshold(imageProcessor.getAutoThreshold()+autoThresholdOffset);
            } else {
                imageProcessor.autoThreshold();
            }
        }
    }
}
