/*
 * Produces real PDF files for end-to-end tests. write renders each page's barcodes with ZXing onto
 * a white grayscale image, stacking them down the image. It then draws that image as the only
 * content of an A4 page, and saves and closes the PDF. page is a varargs helper, so calls read as
 * write(file, page(...), page(...)).
 */
package com.valdador.barcodereader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap;

/**
 * Writes PDFs of scanned-like pages: each page is one grayscale image holding the barcodes given
 * for it as "TYPE:value" (none for a plain page).
 */
public class TestPdfs {

    public static File write(File file, String[]... pages) throws Exception {
        PDDocument document = new PDDocument();
        try {
            for (String[] barcodes : pages) {
                // 1240 by 1754 pixels has nearly the proportions of the A4 media box, so
                // PdfImageFinder's 5% ratio check accepts the single image as a whole-page scan.
                BufferedImage image = new BufferedImage(1240, 1754, BufferedImage.TYPE_BYTE_GRAY);
                Graphics2D graphics = image.createGraphics();
                graphics.setColor(Color.WHITE);
                // A new grayscale image starts black, so it is filled white to give the dark bars
                // a light background.
                graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
                int y = 150;
                for (String barcode : barcodes) {
                    // The text before the first colon must be a BarcodeFormat name such as
                    // CODE_128; the value after it may itself contain colons.
                    BarcodeFormat format = BarcodeFormat.valueOf(barcode.substring(0, barcode.indexOf(':')));
                    // QR and Data Matrix codes are drawn 300 by 300; other formats are drawn 500
                    // wide by 150 high.
                    boolean square = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX;
                    graphics.drawImage(MatrixToImageWriter.toBufferedImage(new MultiFormatWriter().encode(
                            barcode.substring(barcode.indexOf(':') + 1), format, square ? 300 : 500, square ? 300 : 150)), 150, y, null);
                    // Barcodes start at y 150, 750 and 1350, which all fit in the 1754-high image.
                    // A fourth would start at 1950, outside the image.
                    y += 600;
                }
                graphics.dispose();
                PDPage page = new PDPage(PDPage.PAGE_SIZE_A4);
                document.addPage(page);
                PDPageContentStream content = new PDPageContentStream(document, page);
                // Stretches the image over the whole media box from its lower-left corner, so the
                // page holds exactly one image.
                content.drawXObject(new PDPixelMap(document, image), 0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
                content.close();
            }
            // Saved before the finally block closes the document, because saving needs it open.
            document.save(file);
        } finally {
            document.close();
        }
        return file;
    }

    public static String[] page(String... barcodes) {
        return barcodes;
    }
}
