/*
 * Applies ImageJ's median filter in place to the wrapped image's processor, but only when that
 * processor is not a ColorProcessor, so RGB images pass through unchanged.
 */
package com.valdador.barcodereader.barcode.image.filter;

import com.valdador.barcodereader.barcode.image.FilterDefinition;

import ij.ImagePlus;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

public class MedianFilter extends AbstractImageJFilter {

    public MedianFilter (FilterDefinition filterDefinition, ImagePlus imagePlus) {
        super(imagePlus, filterDefinition);
    }

    @Override
    public void process() {
        ImageProcessor ip = imagePlus.getProcessor();
        // check if it is RGB image
        if ((ip instanceof ColorProcessor) == false) {
            ip.medianFilter();
        }
    }
}
