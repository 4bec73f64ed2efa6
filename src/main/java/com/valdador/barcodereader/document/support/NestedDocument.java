package com.valdador.barcodereader.document.support;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * A document over some pages of another. Its pages are numbered from 0 within it, so its last page
 * is the last of the given pages. Closing it leaves the other document open.
 */
public class NestedDocument extends OrderedPageSet implements Document {

    private final Document sourceDocument;

    public NestedDocument(Document sourceDocument, List<Page> pages) {
        Validate.notNull(sourceDocument);
        this.sourceDocument = sourceDocument;
        for (Page page : pages) {
            addPage(new NestedDocumentPage(this, page, getSize()));
        }
    }

    @Override
    public File getSourceFile() {
        return sourceDocument.getSourceFile();
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "NestedDocument(" + getSize() + " pages of " + sourceDocument + ")";
    }
}
