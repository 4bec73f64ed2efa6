/*
 * Decodes barcodes from images with the ZXing library, returning at most one barcode or every
 * barcode found for each requested type. Each public call binarizes the image once and runs one
 * reader per type over that same bitmap. Readers are built on first use for a type, limited to
 * that one format with the try-harder hint, and cached in the readers map, so later calls for the
 * same type reuse them. Types map to ZXing formats, and back, by enum constant name.
 */
package com.valdador.barcodereader.barcode.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.valdador.barcodereader.Debug;
import com.valdador.barcodereader.barcode.Barcode;
import com.valdador.barcodereader.barcode.BarcodeDecoder;
import com.valdador.barcodereader.barcode.BarcodeType;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class ZxingBarcodeDecoder implements BarcodeDecoder {

    /**
     * Holds one reader per barcode type; getMultipleBarcodeReader fills it on first use, and
     * entries are kept for the life of the decoder.
     */
    private final Map<BarcodeType, StatefulMultipleBarcodeReader> readers;

    public ZxingBarcodeDecoder() {
        readers = new HashMap<>();
    }

    @Override
    public Barcode decode(BufferedImage image, BarcodeType barcodeType) {
        Validate.notNull(barcodeType);
        Barcode[] barcodes = decode(image, new BarcodeType[] { barcodeType });
        // Delegates to the multi-type decode with a one-element array, so the array holds zero or
        // one barcode; null means nothing with a non-blank value was found.
        return barcodes.length > 0 ? barcodes[0] : null;
    }

    @Override
    public Barcode[] decode(BufferedImage image, BarcodeType... barcodeTypes) {
        Validate.notNull(image);
        Validate.notEmpty(barcodeTypes);

        List<Barcode> barcodes = new ArrayList<>();
        // The bitmap is built once and shared by every type in the loop, so the image is binarized
        // only once per call.
        BinaryBitmap binaryBitmap = asBinaryBitmap(image);

        for (BarcodeType barcodeType : barcodeTypes) {
            Barcode barcode = decodeSingleBarcode(binaryBitmap, barcodeType);
            // A barcode that was not found, or whose value is blank, is dropped; the output keeps
            // the order of barcodeTypes, with at most one entry per type.
            if (barcode != null && StringUtils.isNotBlank(barcode.getValue())) {
                barcodes.add(barcode);
            }
        }
        return barcodes.toArray(new Barcode[barcodes.size()]);
    }

    @Override
    public Barcode[] decodeMultiple(BufferedImage image, BarcodeType... barcodeTypes) {
        Validate.notNull(image);
        Validate.notEmpty(barcodeTypes);

        List<Barcode> barcodes = new ArrayList<>();
        BinaryBitmap binaryBitmap = asBinaryBitmap(image);

        for (BarcodeType type : barcodeTypes) {
            // Unlike decode, every barcode found for a type is kept, so one type can add several
            // entries or none.
            List<Barcode> barcodesForType = decodeMultipleBarcodes(binaryBitmap, type);
            barcodes.addAll(barcodesForType);
        }
        return barcodes.toArray(new Barcode[barcodes.size()]);
    }

    private Barcode decodeSingleBarcode(BinaryBitmap image, BarcodeType barcodeType) {
        StatefulMultipleBarcodeReader reader = getMultipleBarcodeReader(barcodeType);
        try {
            return asBarcode(reader.decode(image));
        } catch (NotFoundException e) {
            return null;
        }
    }

    private List<Barcode> decodeMultipleBarcodes(BinaryBitmap image, BarcodeType barcodeType) {
        StatefulMultipleBarcodeReader reader = getMultipleBarcodeReader(barcodeType);
        List<Barcode> barcodes = new ArrayList<>();
        try {
            // If nothing is found, the exception leaves the list empty; results with blank text
            // are skipped before they are converted.
            Result[] results = reader.decodeMultiple(image);
            for (Result result : results) {
                if (StringUtils.isNotBlank(result.getText())) {
                    barcodes.add(asBarcode(result));
                }
            }
        } catch (NotFoundException e) {

        }
        return barcodes;
    }

    private StatefulMultipleBarcodeReader getMultipleBarcodeReader(BarcodeType barcodeType) {
        StatefulMultipleBarcodeReader reader = readers.get(barcodeType);
        if (reader == null) {
            reader = createBarcodeReader(barcodeType);
            readers.put(barcodeType, reader);
        }
        return reader;
    }

    private StatefulMultipleBarcodeReader createBarcodeReader(BarcodeType barcodeType) {
        Map<DecodeHintType, Object> hints = new HashMap<>();
        // Limiting POSSIBLE_FORMATS to a single format stops this reader from matching other
        // symbologies; TRY_HARDER trades decoding speed for accuracy.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(asBarcodeFormat(barcodeType)));
        hints.put(DecodeHintType.TRY_HARDER, true);

        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        return new StatefulMultipleBarcodeReader(reader);
    }

    private BarcodeFormat asBarcodeFormat(BarcodeType barcodeType) {
        // The mapping relies on BarcodeType and BarcodeFormat sharing constant names; Enum.valueOf
        // throws IllegalArgumentException when a name has no match.
        BarcodeFormat format = BarcodeFormat.valueOf(barcodeType.name());
        if (format == null) {
            throw new IllegalStateException("Barcode type [" + barcodeType + "] not supported!");
        }
        return format;
    }

    private BarcodeType asBarcodeType(BarcodeFormat barcodeFormat) {
        BarcodeType barcodeType = BarcodeType.valueOf(barcodeFormat.name());
        if (barcodeType == null) {
            throw new IllegalStateException("Unknown barcode format [" + barcodeFormat + "]!");
        }
        return barcodeType;
    }

    private BinaryBitmap asBinaryBitmap(BufferedImage image) {
        Debug.dumpImage(image, "debug-notbinarized");
        // The image is wrapped as a luminance source and thresholded with ZXing's global-histogram
        // binarizer; the image before and after this step is passed to Debug.dumpImage under
        // different labels.
        Binarizer binarizer = new GlobalHistogramBinarizer(new BufferedImageLuminanceSource(image));
        BinaryBitmap bitmap = new BinaryBitmap(binarizer);
        Debug.dumpImage(bitmap, "debug-binarized");
        return bitmap;
    }

    private Barcode asBarcode(Result result) {
        return new Barcode(result.getText(), asBarcodeType(result.getBarcodeFormat()));
    }

}
