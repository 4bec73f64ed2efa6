// Replacement of an unavailable PDF utility library: only resizePdf, done with PDFBox.
package com.valdador.pdfutils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDJpeg;

public final class PdfUtils {
	private PdfUtils() {
	}

	/**
	 * Writes to output a PDF with one JPEG image per page of input: each page rendered at 200 dpi
	 * times scale, encoded at JPEG quality compression (0 to 1). The pages keep their size when
	 * keepPageSize is set, else they are scaled too.
	 */
	public static void resizePdf(String input, String output, float scale, float compression, boolean keepPageSize)
			throws IOException, COSVisitorException {
		try (PDDocument source = PDDocument.load(new File(input)); PDDocument target = new PDDocument()) {
			for (Object each : source.getDocumentCatalog().getAllPages()) {
				PDPage page = (PDPage) each;
				BufferedImage image = page.convertToImage(BufferedImage.TYPE_INT_RGB, (int) (200 * scale));
				PDRectangle box = page.findCropBox();
				boolean turned = page.findRotation() % 180 != 0;
				float factor = keepPageSize ? 1 : scale;
				float width = (turned ? box.getHeight() : box.getWidth()) * factor;
				float height = (turned ? box.getWidth() : box.getHeight()) * factor;
				PDPage newPage = new PDPage(new PDRectangle(width, height));
				target.addPage(newPage);
				PDJpeg jpeg = new PDJpeg(target, image, compression);
				try (PDPageContentStream content = new PDPageContentStream(target, newPage)) {
					content.drawXObject(jpeg, 0, 0, width, height);
				}
			}
			target.save(output);
		}
	}
}
