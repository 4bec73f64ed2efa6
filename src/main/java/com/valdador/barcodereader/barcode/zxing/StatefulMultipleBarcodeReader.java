/*
 * Adapts a MultiFormatReader whose hints were set beforehand, so that both single and multiple
 * decoding reuse those hints. The multiple reader is given a wrapper that sends every decode to
 * decodeWithState, so any hints it passes along are ignored.
 */
package com.valdador.barcodereader.barcode.zxing;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.Map;

/**
 * Decodes with the hints already set on the reader, for one barcode or for all of them.
 */
public class StatefulMultipleBarcodeReader {

    private final MultiFormatReader reader;
    private final GenericMultipleBarcodeReader multipleReader;

    public StatefulMultipleBarcodeReader(MultiFormatReader reader) {
        this.reader = reader;
        this.multipleReader = new GenericMultipleBarcodeReader(new Reader() {
            @Override
            public Result decode(BinaryBitmap image) throws NotFoundException {
                return reader.decodeWithState(image);
            }

            @Override
            public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
                // Hints passed by the multiple reader for each sub-region are dropped; the wrapped
                // reader's preset hints apply instead.
                return reader.decodeWithState(image);
            }

            @Override
            public void reset() {
                // Delegates to the wrapped reader, whose state is the same one used by decode.
                reader.reset();
            }
        });
    }

    public Result decode(BinaryBitmap image) throws NotFoundException {
        return reader.decodeWithState(image);
    }

    public Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException {
        return multipleReader.decodeMultiple(image);
    }
}
