/*
 * DocumentService is a Spring service that wraps the platform archive services for the barcode
 * reader. It lists document classes by filtered, sorted, paged name as DTOs and looks up a class
 * id by name. It also reads PDF documents from file paths, adds documents to the archive, and
 * starts the class actions for new-in-archive and added-to-process events. All of its platform
 * access goes through the four injected services.
 */
package com.valdador.barcodereader.services;

import com.plusmpm.util.documents.DocumentEventTypes;
import com.valdador.barcodereader.applications.dto.DocumentClassDto;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.pdf.PdfDocumentHandler;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.search.CountedResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("barcode-doc-service")
public class DocumentService {

    private static final Logger log = LoggerFactory.getLogger(DocumentService.class);

    @Autowired
    private DocumentFinder documentFinder;

    @Autowired
    private DocumentClassService documentClassService;

    /**
     * The name is fully qualified because the platform service has the same simple name as this
     * class.
     */
    @Autowired
    private com.valdador.pwfl.archive.DocumentService documentService;

    @Autowired
    private DocumentClassActionService documentClassActionService;

    /**
     * Names are matched case-insensitively and sorted before paging, and total is the count before
     * paging. A null query matches nothing, because containsIgnoreCase returns false for null. A
     * null start or limit throws NullPointerException when unboxed.
     */
    public CountedResult<DocumentClassDto> getDocumentClasses(String query, Integer start, Integer limit) {
        List<DocumentClass> documentClassList = documentClassService.getAll()
                .stream()
                .filter(documentClass -> StringUtils.containsIgnoreCase(documentClass.getName(), query))
                .sorted(Comparator.comparing(DocumentClass::getName))
                .collect(Collectors.toList());

        CountedResult<DocumentClass> result = new CountedResult<>();
        result.setTotal(documentClassList.size());
        // With 25 matches, start 20 and limit 10, the page holds indices 20 to 24. A start above
        // the total makes subList throw IndexOutOfBoundsException.
        result.setData(documentClassList.subList(start, Integer.min(start + limit, documentClassList.size())));
        return convertDocClassToDto(result);
    }

    public List<WfDocument> getDocumentsFromActivity(String processId, String activityId) {
        return documentFinder.getDocumentsFromActivity(processId, activityId);
    }

    public WfDocument addDocument(DocumentDefinition documentDefinition) {
        return documentService.addDocument(documentDefinition);
    }

    /**
     * Input order is kept, and the first unreadable path aborts the whole call with an
     * IOException, so no partial list is returned.
     */
    public List<Document> getDocumentsFromPath(List<String> documentsPaths) throws IOException {
        List<Document> documents = new ArrayList<>();
        for (String documentPath : documentsPaths) {
            log.debug("File path: " + documentPath);
            documents.add(getDocumentFromPath(documentPath));
        }
        return documents;
    }

    /**
     * An unknown name throws IllegalArgumentException instead of returning null.
     */
    public Long getDocumentClassId(String className) {
        DocumentClass documentClass = documentClassService.getDocumentClass(className);
        if (documentClass == null) {
            throw new IllegalArgumentException(
                    "Document class with name of '" + className + "' wasn't found in the system.");
        }
        return documentClass.getId();
    }

    /**
     * A new PDF handler is created on each call, so no reader state is kept between documents.
     */
    public Document getDocumentFromPath(String documentPath) throws IOException {
        PdfDocumentHandler handler = new PdfDocumentHandler();
        return handler.readDocument(new File(documentPath), false);
    }

    private CountedResult<DocumentClassDto> convertDocClassToDto(
            CountedResult<DocumentClass> documentClasses) {
        List<DocumentClass> data = documentClasses.getData();

        List<DocumentClassDto> dtoData = new ArrayList<>();
        for (DocumentClass dc : data) {
            DocumentClassDto dto = DocumentClassDto.builder()
                    .id(dc.getId())
                    .name(dc.getName())
                    .displayName(dc.getName())
                    .build();
            dtoData.add(dto);
        }
        return new CountedResult<>(documentClasses.getTotal(), dtoData);
    }

    public void executeNewDocumentInArchiveActions(WfDocument createdDocument) {
        documentClassActionService.executeArchiveActions(createdDocument, DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE);
    }

    /**
     * This uses the same archive-action call as the method above; only the event type differs.
     */
    public void executeNewDocumentInProcessActions(WfDocument createdDocument) {
        documentClassActionService.executeArchiveActions(createdDocument, DocumentEventTypes.ADD_DOCUMENT_TO_PROCESS);
    }
}
