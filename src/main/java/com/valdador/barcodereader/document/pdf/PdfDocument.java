/*
 * Exposes a loaded PDFBox document as a page set. The constructor wraps each page of the document
 * catalog as a PdfDocumentPage, in catalog order. close closes the PDDocument those pages were
 * taken from and then removes the scratch file, so it belongs after the pages are done with.
 */
package com.valdador.barcodereader.document.pdf;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.support.OrderedPageSet;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * A PDF document with one {@link PdfDocumentPage} per page. Closing it closes the PDF and deletes
 * its scratch file.
 */
public class PdfDocument extends OrderedPageSet implements Document {

	private final PDDocument pdDocument;
	private final File sourceFile;
	private final File scratchFile;

	public PdfDocument(PDDocument pdDocument, File sourceFile, File scratchFile) {
		Validate.notNull(pdDocument);
		this.pdDocument = pdDocument;
		this.sourceFile = sourceFile;
		this.scratchFile = scratchFile;
		// One finder is shared by every page of this document.
		PdfImageFinder imageFinder = new PdfImageFinder();
		@SuppressWarnings("unchecked")
		List<PDPage> pages = pdDocument.getDocumentCatalog().getAllPages();
		for (PDPage page : pages) {
			// getSize() is read before addPage, so it equals the new page's index: 0 for the first
			// page, 1 for the second, and so on.
			addPage(new PdfDocumentPage(this, page, getSize(), imageFinder));
		}
	}

	@Override
	public File getSourceFile() {
		return sourceFile;
	}

	@Override
	public void close() throws IOException {
		try {
			pdDocument.close();
		} finally {
			// Runs in finally, so the scratch file is deleted even when closing the PDF throws.
			// deleteQuietly also accepts a null file and ignores a failed delete.
			FileUtils.deleteQuietly(scratchFile);
		}
	}

	@Override
	public String toString() {
		// Only the file name is shown, and nothing appears between the parentheses when the source
		// file is null.
		return "PdfDocument(" + (sourceFile == null ? "" : sourceFile.getName()) + ")";
	}
}
