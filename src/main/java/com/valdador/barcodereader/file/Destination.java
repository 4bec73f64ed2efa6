/*
 * Destination holds the output settings for one target: a filename template, a directory, a
 * page-split switch and optional PDF resizing. writeTo fills the shared Properties with
 * source-file values, then saves either the whole page set or each page as its own file, adding a
 * pageNumber property per page. writeRawTo copies the source file unchanged, using only the
 * source-file properties. Every write goes through a saver that writes the file and then resizes
 * it if configured. Target paths come from sourceFile.resolveDestination(this) plus the resolved
 * filename, with a numeric suffix so an existing file is never overwritten.
 */
package com.valdador.barcodereader.file;

import com.valdador.barcodereader.document.DocumentHandler;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageSet;
import com.valdador.pdfutils.PdfUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Destination {
    private static final Logger logger = LoggerFactory.getLogger(Destination.class);

    /**
     * One formatter shared by all instances; it turns lastModified into a day-level string for the
     * lastModifiedFormatted property.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Filename filename;
    private File directory;
    private boolean flat;
    private boolean splitPages;
    /**
     * Null means no resizing; isResize and resize() both depend on that.
     */
    private Resize resize;

    public void setFilename(Filename filename) {
        this.filename = filename;
    }

    public Filename getFilename() {
        return filename;
    }

    /**
     * Missing directories are created first; Validate.isTrue then throws IllegalArgumentException
     * if the path is still not a directory, for example when it names an existing regular file.
     */
    public void setDirectory(File directory) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        Validate.isTrue(directory.isDirectory());
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public boolean isFlat() {
        return flat;
    }

    public void setSplitPages(boolean splitPages) {
        this.splitPages = splitPages;
    }

    public boolean isSplitPages() {
        return splitPages;
    }

    public void setResize(Resize resize) {
        this.resize = resize;
    }

    public Resize getResize() {
        return resize;
    }

    public boolean isResize() {
        return resize != null;
    }

    /**
     * A fresh Properties is used here, so the filename template can only see source-file keys and
     * never pageNumber.
     */
    public void writeRawTo(SourceFile sourceFile) throws IOException {
        Properties properties = new Properties();
        fillProperties(properties, sourceFile);
        File destinationFile = documentDestination(sourceFile, properties);
        DocumentSaver sd = new RawDocumentSave(sourceFile, destinationFile);
        sd.saveDocument();
    }

    /**
     * The caller's Properties object is changed in place: source-file keys overwrite any entries
     * with the same names, and split saving also leaves the last pageNumber in it.
     */
    public void writeTo(PageSet pageSet, Properties properties, DocumentHandler documentHandler, SourceFile sourceFile) throws IOException {
        fillProperties(properties, sourceFile);
        if (isSplitPages()) {
            saveSplitedPages(pageSet, properties, documentHandler, sourceFile);
        } else {
            saveDocument(pageSet, properties, documentHandler, sourceFile);
        }
    }

    private void saveSplitedPages(PageSet pageSet, Properties properties, DocumentHandler documentHandler, SourceFile sourceFile) throws IOException {
        int pageNumber = 0;
        for (Page page : pageSet) {
            // Page numbers start at zero, so a three-page set yields 0, 1 and 2; the same
            // Properties entry is overwritten on each pass.
            fillPageProperties(properties, pageNumber++);
            // The path is resolved again for each page, so a template without pageNumber still
            // gives distinct files through the sequence suffix.
            File documentDestination = documentDestination(sourceFile, properties);
            DocumentSaver ds = new PageDocumentSave(documentHandler, page, documentDestination);
            ds.saveDocument();
        }
    }

    private void saveDocument(PageSet pageSet, Properties properties, DocumentHandler documentHandler, SourceFile sourceFile) throws IOException {
        File documentDestination = documentDestination(sourceFile, properties);
        DocumentSaver ds = new SimpleDocumentSave(documentHandler, pageSet, documentDestination);
        ds.saveDocument();
    }

    private interface DocumentSaver {
        void saveDocument() throws IOException;
    }

    /**
     * Fixes the order for every saver: the subclass writes destinationFile, then postSave resizes
     * that same file, so each subclass constructor must set destinationFile.
     */
    private abstract class AbstractDocumentSaver implements DocumentSaver {
        protected File destinationFile;

        @Override
        public void saveDocument() throws IOException {
            save();
            postSave();
        }

        abstract void save() throws IOException;

        private void postSave() {
            resize(destinationFile);
        }
    }

    private class SimpleDocumentSave extends AbstractDocumentSaver {
        private DocumentHandler documentHandler;
        private PageSet pageSet;

        public SimpleDocumentSave(DocumentHandler documentHandler, PageSet pageSet, File destinationFile) {
            this.documentHandler = documentHandler;
            this.pageSet = pageSet;
            this.destinationFile = destinationFile;
        }

        @Override
        public void save() throws IOException {
            documentHandler.savePageSet(pageSet, destinationFile);
        }

    }

    private class PageDocumentSave extends AbstractDocumentSaver {
        private DocumentHandler documentHandler;
        private Page page;

        public PageDocumentSave(DocumentHandler documentHandler, Page page, File destinationFile) {
            this.documentHandler = documentHandler;
            this.page = page;
            this.destinationFile = destinationFile;
        }

        @Override
        public void save() throws IOException {
            documentHandler.savePage(page, destinationFile);
        }
    }

    private class RawDocumentSave extends AbstractDocumentSaver {
        private File sourceFile;

        public RawDocumentSave(File sourceFile, File destinationFile) {
            this.sourceFile = sourceFile;
            this.destinationFile = destinationFile;
        }

        @Override
        public void save() throws IOException {
            // Raw saving copies the bytes unchanged; resizing may still rewrite the copy
            // afterwards in postSave.
            FileUtils.copyFile(sourceFile, destinationFile);
        }
    }

    /**
     * Writes the resized PDF to a temp file in the system temp directory, then copies it over the
     * destination. Any Throwable is logged and not rethrown, so a failed resize leaves the save
     * reported as successful. The temp file is always removed in finally.
     */
    private void resize(File documentDestination) {
        if (!isResize()) {
            return;
        }
        File tmp = null;
        try {
            tmp = File.createTempFile(documentDestination.getName(), ".tmp");
            PdfUtils.resizePdf(documentDestination.getAbsolutePath(), tmp.getAbsolutePath(), resize.getScale(),
                    resize.getCompression(), true);
            FileUtils.copyFile(tmp, documentDestination);
        } catch (Throwable e) {
            logger.error("Scaling file [" + documentDestination + "] failed", e);
            return;
        } finally {
            if (tmp != null) {
                FileUtils.deleteQuietly(tmp);
            }
        }
    }

    private File documentDestination(SourceFile sourceFile, Properties properties) throws IOException {
        File dest = sourceFile.resolveDestination(this);
        // forceMkdir creates the whole directory chain and throws IOException if it cannot, which
        // aborts the save before any file is written.
        FileUtils.forceMkdir(dest);
        String filename = getFilename().resolve(properties);
        File file = new File(dest, filename);
        int sequence = 0;
        // append a sequence suffix until the name does not clash with an existing file
        while (file.exists()) {
            file = genNextSequenceFile(dest, filename, sequence++);
        }
        return file;
    }

    /**
     * Builds the name from the un-suffixed filename each time: "scan.pdf" with sequence 0 gives
     * "scan_0.pdf", then "scan_1.pdf", never "scan_0_1.pdf". A name without an extension, such as
     * "scan", becomes "scan_0".
     */
    private File genNextSequenceFile(File dest, String currentFilename, int sequence) {
        String extension = FilenameUtils.getExtension(currentFilename);
        String newFilename = FilenameUtils.removeExtension(currentFilename) + "_" + sequence
                + (extension.isEmpty() ? "" : "." + extension);
        return new File(dest, newFilename);
    }

    /**
     * Example: "inv.scan.pdf" gives extension "pdf" and basename "inv.scan". For a file that does
     * not exist, File.lastModified returns 0, and that value is stored as is.
     */
    private void fillProperties(Properties properties, File sourceFile) {
        String filename = sourceFile.getName();
        long lastModified = sourceFile.lastModified();
        properties.setProperty("filename", filename);
        properties.setProperty("extension", FilenameUtils.getExtension(filename));
        properties.setProperty("basename", FilenameUtils.removeExtension(filename));
        properties.setProperty("lastModified", String.valueOf(lastModified));
        properties.setProperty("lastModifiedFormatted", formatAsDate(lastModified));
    }

    private String formatAsDate(long lastModified) {
        return dateFormat.format(new Date(lastModified));
    }

    private void fillPageProperties(Properties properties, int pageNumber) {
        properties.setProperty("pageNumber", Integer.toString(pageNumber));
    }
}
