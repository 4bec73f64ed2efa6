package com.valdador.barcodereader.document.pdf;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;

/**
 * Finds the image of a scanned page: the one image its resources hold.
 */
public class PdfImageFinder {

	/**
	 * The image when the page's resources hold exactly one, else null.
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
		return images.values().iterator().next().getRGBImage();
	}
}
