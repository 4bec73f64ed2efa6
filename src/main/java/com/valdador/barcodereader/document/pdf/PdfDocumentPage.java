package com.valdador.barcodereader.document.pdf;

import com.valdador.barcodereader.document.support.AbstractPage;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.commons.lang3.Validate;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * A simple implementation of {@link Page}, used to store PDF type document
 * pages separately.
 * <p>
 * Each page from PDF document is converted to the instance of the class, where
 * the real page contents is stored.
 */
public class PdfDocumentPage extends AbstractPage<PdfDocument> {

	private final PDPage page;
	private final PdfImageFinder imageFinder;

	/**
	 * Constructs a new <code>PdfDocumentPage</code> for given <code>document</code>.
	 * 
	 * @param document
	 *            document to which this page belongs
	 * @param page
	 *            PDF library page object
	 * @param imageFinder
	 *            used to find whole page images from this page
	 */
	public PdfDocumentPage(PdfDocument document, PDPage page, int pageNumber, PdfImageFinder imageFinder) {
		super(document, pageNumber);
		// Checked after super, which validates the document first.
		Validate.notNull(page);
		Validate.notNull(imageFinder);

		this.page = page;
		this.imageFinder = imageFinder;
	}

	public PDPage getPDPage() {
		return page;
	}

	@Override
	public BufferedImage convertToImage() throws IOException {
		// An image covering the whole page is returned as is. Null means the page is rendered in
		// grayscale instead.
		BufferedImage pageImage = imageFinder.findSingleWholePageImage(page);
		if (pageImage == null) {
			pageImage = convertToImage(BufferedImage.TYPE_BYTE_GRAY);
		}
		return pageImage;
	}

	@Override
	public BufferedImage convertToImage(int imageType) throws IOException {
		// Renders at a fixed 200 DPI.
		return page.convertToImage(imageType, 200);
	}

	@Override
	public BufferedImage convertToImage(int imageType, int resolution) throws IOException {
		// The resolution goes to PDFBox unchanged; no scaling happens here.
		return page.convertToImage(imageType, resolution);
	}
}
