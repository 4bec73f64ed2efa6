package com.valdador.barcodereader.document.pdf;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;

/**
 * Finds the image of a scanned page: the one image its resources hold, when it can cover the page.
 */
public class PdfImageFinder {

	/**
	 * The image when the page's resources hold exactly one and its proportions match the page's
	 * media box (within 5%), else null.
	 */
	public BufferedImage findSingleWholePageImage(PDPage page) throws IOException {
		PDResources resources = page.findResources();
		if (resources == null) {
			return null;
		}
		Map<String, PDXObjectImage> images = resources.getImages();
		if (images == null || images.size() != 1) {
			return null;
		}
		PDXObjectImage image = images.values().iterator().next();
		PDRectangle mediaBox = page.findMediaBox();
		float ratio = (image.getWidth() * mediaBox.getHeight()) / (image.getHeight() * mediaBox.getWidth());
		return Math.abs(ratio - 1) <= 0.05 ? image.getRGBImage() : null;
	}
}
