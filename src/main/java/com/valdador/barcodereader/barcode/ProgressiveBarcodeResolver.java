/*
 * Reads barcodes from a page image in rounds: first unfiltered, then once per configured filter
 * step, stopping as soon as the page resolver reports a resolved barcode. Every round reports its
 * results to the same page resolver, which holds the state checked between rounds.
 */
package com.valdador.barcodereader.barcode;

import com.valdador.barcodereader.barcode.BarcodeResolver.PageBarcodeResolver;
import com.valdador.barcodereader.barcode.image.FilterDefinition;
import com.valdador.barcodereader.barcode.image.FilterFactory;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import ij.ImagePlus;

/**
 * Decodes the image as it is, then, while the page has no resolved barcode, tries each filter step
 * in turn on a fresh copy of the image.
 */
public class ProgressiveBarcodeResolver {

    private final PageBarcodeResolver pageBarcodeResolver;
    private final BufferedImage image;
    private final BarcodeType[] types;

    public ProgressiveBarcodeResolver(PageBarcodeResolver pageBarcodeResolver, BufferedImage image, BarcodeType[] types) {
        this.pageBarcodeResolver = pageBarcodeResolver;
        this.image = image;
        this.types = types;
    }

    public void decodeBarcodes() throws IOException {
        pageBarcodeResolver.decodeBarcodes(image, types);
        for (List<FilterDefinition> step : pageBarcodeResolver.getFilters().getSteps()) {
            // Checked before each step, so no more filtering is done once an earlier round has
            // succeeded.
            if (pageBarcodeResolver.hasResolvedBarcodes()) {
                return;
            }
            // Each step works on its own copy, so its filters start from the original image and
            // never alter it.
            ImagePlus imagePlus = new ImagePlus("step", image).duplicate();
            for (FilterDefinition definition : step) {
                FilterFactory.createFilter(definition, imagePlus, image.getType()).process();
            }
            pageBarcodeResolver.decodeBarcodes(imagePlus.getBufferedImage(), types);
        }
    }
}
