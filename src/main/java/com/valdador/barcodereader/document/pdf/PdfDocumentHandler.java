package com.valdador.barcodereader.document.pdf;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.DocumentHandler;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageSet;
import com.valdador.barcodereader.document.support.SinglePageSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.io.RandomAccessFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * A basic {@link DocumentHandler} used to handle PDF documents.
 * <p>
 * Creates {@link PdfDocument} instances for reading file and saving them as new
 * files.
 */
public class PdfDocumentHandler implements DocumentHandler {

	private File tempDirectory;

	/**
	 * Sets a directory in filesystem where temporary files should be saved.
	 * 
	 * @param dir
	 *            directory to save temporary files
	 */
	public void setTempDirectory(File dir) {
		tempDirectory = dir;
	}

	/**
	 * Get directory in filesystem where temporary files should be saved.
	 * 
	 * @return directory where to save temporary files
	 */
	public File getTempDirectory() {
		// Falls back to the JVM temp directory on first use and caches it. A later
		// setTempDirectory call still replaces it.
		if (tempDirectory == null) {
			tempDirectory = new File(System.getProperty("java.io.tmpdir"));
		}

		return tempDirectory;
	}

	@Override
	public Document readDocument(File document) throws IOException {
		return readDocument(document, false);
	}

	@Override
	public Document readDocument(File document, boolean displayForViewer) throws IOException {
		InputStream inStream = null;
		File tempFile = null;
		RandomAccessFile rFile = null;
		try {
			// File.createTempFile rejects prefixes shorter than three characters, so a document
			// whose name is that short fails here with IllegalArgumentException.
			tempFile = File.createTempFile(document.getName(), ".tmp", getTempDirectory());
			// The temp file backs the PDFBox scratch buffer. On success it is handed to
			// PdfDocument and kept.
			rFile = new RandomAccessFile(tempFile, "rw");
			inStream = new FileInputStream(document);

			PDDocument pdDocument = null;
			try {
				if (displayForViewer) {
					pdDocument = PDDocument.loadNonSeq(inStream, rFile);
				} else {
					pdDocument = PDDocument.load(inStream, rFile, false);
				}
			} catch (IOException exception) {
				// The non-sequential parser has no other parser to fall back on.
				if (displayForViewer) {
					throw exception;
				}
				// retry with the non-sequential parser when the sequential one fails
				IOUtils.closeQuietly(inStream);
				IOUtils.closeQuietly(rFile);
				// The first stream may already be partly read, so a fresh stream and scratch file
				// are opened before retrying.
				inStream = new FileInputStream(document);
				rFile = new RandomAccessFile(tempFile, "rw");
				if (!displayForViewer) {
					pdDocument = PDDocument.loadNonSeq(inStream, rFile);
				}
			}

			return new PdfDocument(pdDocument, document, tempFile);
		} catch (IOException exception) {
			// Any failure closes the scratch file and removes the temp file. The three catches
			// together rethrow every throwable with its own type.
			releaseResources(inStream, rFile, tempFile);
			throw exception;
		} catch (RuntimeException exception) {
			releaseResources(inStream, rFile, tempFile);
			throw exception;
		} catch (Error error) {
			releaseResources(inStream, rFile, tempFile);
			throw error;
		} finally {
			// This runs on every path, including success, so the input stream is closed even when
			// a document is returned.
			releaseResources(inStream);
		}
	}

	private void releaseResources(InputStream inStream) {
		IOUtils.closeQuietly(inStream);
	}

	private void releaseResources(InputStream inStream, RandomAccessFile rFile, File tempDeleteFile) {
		releaseResources(inStream);
		IOUtils.closeQuietly(rFile);
		FileUtils.deleteQuietly(tempDeleteFile);
	}

	@Override
	public void savePage(Page page, File destinationFile) throws IOException {
		savePageSet(new SinglePageSet(page), destinationFile);
	}

	@Override
	public void savePageSet(PageSet pages, File destinationFile) throws IOException {
		PDDocument document = new PDDocument();
		try {
			for (Page page : pages) {
				// Every page must itself be a PdfDocumentPage. Other Page implementations,
				// wrappers included, fail this cast.
				PDPage pdPage = ((PdfDocumentPage) page).getPDPage();
				// Sets the media box to the art box size with its corner at the origin. This also
				// changes the source page object.
				PDRectangle overridedMediaBox = new PDRectangle(pdPage.getArtBox().getWidth(),
						pdPage.getArtBox().getHeight());
				pdPage.setMediaBox(overridedMediaBox);
				document.addPage(pdPage);
			}
			try {
				document.save(destinationFile);
			} catch (COSVisitorException e) {
				// Wrapped so callers deal only with the IOException the interface declares.
				throw new IOException("Error generating PDF document from [" + pages + "]", e);
			}
		} finally {
			document.close();
		}
	}
}
