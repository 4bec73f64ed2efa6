/*
 * Checks that ProgressiveBarcodeResolver tries the plain image first and then each filter step in
 * turn, stopping once a barcode is resolved. A recording decoder stands in for real decoding. It
 * logs the top-left pixel of each image it gets and starts returning a barcode from a chosen call
 * on. The number of logged pixels therefore shows how many attempts were made.
 */
package com.valdador.barcodereader.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.barcodereader.TestDocuments;
import com.valdador.barcodereader.barcode.image.FilterDefinition;
import com.valdador.barcodereader.barcode.image.FilterDefinition.FilterType;
import com.valdador.barcodereader.barcode.image.Filters;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProgressiveBarcodeResolverTest {

    private static final BarcodeType[] TYPES = { BarcodeType.CODE_128 };

    /**
     * Records the first pixel of every image it is given and finds a barcode from the given call on.
     */
    private static class RecordingDecoder implements BarcodeDecoder {
        final List<Integer> pixels = new ArrayList<>();
        final int findingCall;

        RecordingDecoder(int findingCall) {
            this.findingCall = findingCall;
        }

        @Override
        public Barcode decode(BufferedImage image, BarcodeType barcodeType) {
            return null;
        }

        @Override
        public Barcode[] decode(BufferedImage image, BarcodeType... barcodeTypes) {
            // The gray sample at (0,0) stays 100 on the unfiltered image, so a different value
            // shows that a filter ran.
            pixels.add(image.getRaster().getSample(0, 0, 0));
            // From the findingCall-th call on, every call returns one CODE_128 barcode; before
            // that, it returns an empty array.
            return pixels.size() >= findingCall ? new Barcode[] { new Barcode("DOC-1", BarcodeType.CODE_128) } : new Barcode[0];
        }

        @Override
        public Barcode[] decodeMultiple(BufferedImage image, BarcodeType... barcodeTypes) {
            return decode(image, barcodeTypes);
        }
    }

    private static List<Integer> decode(RecordingDecoder decoder) throws Exception {
        Filters filters = new Filters();
        // Threshold at 128 and then median make two steps, so there are at most three attempts:
        // the original image and one per step.
        filters.addStep(List.of(new FilterDefinition(FilterType.THRESHOLD, "128")));
        filters.addStep(List.of(new FilterDefinition(FilterType.MEDIAN, null)));
        // PageBarcodeResolver is an inner class, so it is created through a BarcodeResolver
        // instance that carries the recording decoder.
        BarcodeResolver.PageBarcodeResolver pageResolver = new BarcodeResolver(decoder).new PageBarcodeResolver(
                TestDocuments.page(new TestDocuments.TestDocument()), List.of(new BarcodePattern("doc", TYPES)), null, filters);
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_BYTE_GRAY);
        // Marks the top-left pixel so the original image can be told apart from a thresholded
        // copy.
        image.getRaster().setSample(0, 0, 0, 100);

        new ProgressiveBarcodeResolver(pageResolver, image, TYPES).decodeBarcodes();

        // The page counts as resolved exactly when the decoder reached its finding call.
        assertEquals(decoder.pixels.size() >= decoder.findingCall, pageResolver.hasResolvedBarcodes());
        return decoder.pixels;
    }

    @Test
    void filterStepsRunOnlyWhileNothingIsResolved() throws Exception {
        // Found on the first try, so only the original image is decoded.
        assertEquals(List.of(100), decode(new RecordingDecoder(1)));
        // Found on the second try, after the threshold step, so the median step never runs.
        List<Integer> pixels = decode(new RecordingDecoder(2));
        assertEquals(2, pixels.size());
        assertTrue(pixels.get(1) != 100, "the threshold step decodes a filtered copy");
        // A decoder that would find only on call 5 is tried three times, once per image, and
        // nothing is resolved.
        assertEquals(3, decode(new RecordingDecoder(5)).size());
    }
}
