/*
 * Processes one source file for one unit. It reads the file as a Document, resolves barcodes,
 * classifies pages, validates the result, writes each classified document to its class
 * destination, and runs the success actions. Any failure that escapes is logged, and the unit's
 * error actions run instead. The loaded document is kept in a field so it can be closed on every
 * path. A file that cannot be read and is younger than an hour runs no action at all.
 */
package com.valdador.barcodereader;

import com.valdador.barcodereader.classify.ClassifiedDocument;
import com.valdador.barcodereader.classify.DocumentClass;
import com.valdador.barcodereader.classify.DocumentClassClassifier;
import com.valdador.barcodereader.classify.DocumentClassSet;
import com.valdador.barcodereader.classify.boundary.Section;
import com.valdador.barcodereader.classify.index.IndexValue;
import com.valdador.barcodereader.classify.validation.ClassificationValidator;
import com.valdador.barcodereader.classify.validation.support.ClassificationValidationException;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.file.Destination;
import com.valdador.barcodereader.file.SourceFile;
import com.valdador.barcodereader.support.task.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.DataFormatException;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessDocumentTask implements Task<Void> {

	private static final Logger logger = LoggerFactory.getLogger(ProcessDocumentTask.class);
	private final Context context;
	private final Unit unit;
	private final SourceFile documentFile;
	/**
	 * Set by resolve, and stays null when the file could not be read. The finally block closes it
	 * only when it is set.
	 */
	private Document document;
	
	public ProcessDocumentTask(SourceFile documentFile, Unit unit, Context context) {
		Validate.notNull(documentFile);
		Validate.notNull(unit);
		Validate.notNull(context);
		this.documentFile = documentFile;
		this.unit = unit;
		this.context = context;
	}
	
	
	
	@Override
	public Void execute() throws Exception {
		try {
			// The first attempt loads with loadNonSeq false. Only a failure whose cause's cause is
			// a DataFormatException is retried once with loadNonSeq true. Any other failure, and an
			// exception from that retry, reaches the error actions below.
			try {
				resolve(false);
			} catch (Exception e) {
				if (e.getCause() != null && e.getCause().getCause() instanceof DataFormatException) {
					// The first attempt's document is closed here, because the retry overwrites
					// the field.
					if (document != null) {
						document.close();
					}
					resolve(true);
				} else {
					throw e;
				}
			}

		} catch (Exception e) {
			logger.error("Error while processing the file: {}", documentFile, e);
			// No classification exists on this path, so actions get a null document map.
			Action.ActionContext actionContext = new Action.ActionContext(documentFile, null, context);
			
			for(Action action : unit.getErrorActions()) {
				try {
					logger.info("Executing error action [{}]...", action);
					action.executeAction(actionContext);
				} catch (Exception eae) {
					logger.warn("Error action [{}] threw exception", action, eae);
				}
			}
		} finally {
			// A close failure is only logged, so it cannot replace the outcome of the success or
			// error path.
			if (document != null) {
				try {
					document.close();
				} catch (IOException e) {
					logger.error("Error closing document [{}]", document, e);
				}
			}
		}
		
		return null;
	}

	/**
	 * Does nothing when the file could not be read. Destinations are written only after validation
	 * passes, so a rejected document produces no output.
	 */
	private void resolve(boolean loadNonSeq) throws Exception {
		document = readDocumentifAvailable(loadNonSeq);
		
		if (document != null) {
			
			try {
				// Barcode errors are swallowed, and classification continues with whatever was
				// resolved. The one exception is an error whose cause's cause is a
				// DataFormatException: it is rethrown so execute can retry with loadNonSeq true.
				context.barcodeResolver().resolveBarcodes(document, unit.getBarcodePatterns());
			} catch (Exception e) {
				if (e.getCause() != null && e.getCause().getCause() instanceof DataFormatException) {
					throw e;
				}
			}
			
			Map<DocumentClass, List<ClassifiedDocument>> classifiedDocuments = classifyDocuments(document);
			
			ClassificationValidator validator = context.classificationValidatorResolver().resolve(document, unit.getClassifyMethod());
			if (!validator.validate(document)) {
				// This exception reaches execute's catch, so the error actions run instead of the
				// success actions.
				throw new ClassificationValidationException("Validator: [" + validator.getClass().getName() + "], cause: " + validator.getExceptionMessage());
			}
			
			copyDocumentsToDestination(classifiedDocuments);
			
			Action.ActionContext actionContext = new Action.ActionContext(documentFile, classifiedDocuments, context);
			// Success actions run in list order after all destinations are written. A failing
			// action is logged, and the rest still run.
			for(Action action : unit.getSuccessActions()) {
				try {
					logger.info("Executing success action [{}]...", action);
					action.executeAction(actionContext);
				} catch (Exception eae) {
					logger.warn("Success action [{}] threw exception", action, eae);
				}
			}
		}
	}
	
	/**
	 * A read failure counts as an error only for a file at least one whole hour old, measured from
	 * lastModified. A file modified 90 minutes ago gives 5,400,000 / 3,600,000 = 1, so the
	 * exception is rethrown. A file modified 59 minutes ago gives 0, so null is returned.
	 */
	private Document readDocumentifAvailable(boolean loadNonSeq) throws Exception {
		Document document = null;
		
		try {
			document = context.documentHandler().readDocument(documentFile, loadNonSeq);
		} catch (Exception e) {
			long fileAgeInHours = (new Date().getTime() - documentFile.lastModified()) / (60 * 60 * 1000);
			
			if (fileAgeInHours >= 1) {
				logger.error("Could not read the file and it is older than 1 hour so error actions will be executed.");
				throw e;
			} else {
				logger.error("Could not read the file: {}. Cause: {}", documentFile, e.getMessage());
				logger.info("The file is probably being created. It will be processed on the next approach.");
			}	
		}
		return document;
	}


	/**
	 * Plain classes are classified first, and their results are appended per class. Class-set
	 * results are then merged with putAll, which replaces any list already gathered under the same
	 * class. With PageInClass.ONE, overlap pruning runs only if at least one page carries more
	 * than one class.
	 */
	private Map<DocumentClass, List<ClassifiedDocument>> classifyDocuments(Document document) {
		logger.info("Start classifying pages of document [{}] to document's classes", document);
		long started = System.currentTimeMillis();
		
		DocumentClassClassifier classifier = context.documentClassClassifier();
		Map<DocumentClass, List<ClassifiedDocument>> documents = new HashMap<>();
		
		// najpierw klasy pojedyncze (bez przypisania do grup)
		for(DocumentClass documentClass : unit.getClasses()) {
			documents.computeIfAbsent(documentClass, k -> new ArrayList<ClassifiedDocument>())
				.addAll(classifier.classifyDocumentPages(document, documentClass));
		}
		
		// gdy wszsytkie klasy już przeanalizowane to przechodzimy do grup
		for (DocumentClassSet documentClassSet : unit.getClassSets()) {
			documents.putAll(classifier.classifyDocumentPages(document, documentClassSet));
		}
		logger.info("Classification of document pages [{}] finished in {} [ms]", document, System.currentTimeMillis() - started);
		
		if (unit.getPageInClass().equals(PageInClass.ONE) && hasManyClassOnPage(document)) {
			return removeOverlappedClasses(documents);
		}
		
		return documents;
	}

	/**
	 * Prunes the given map in place and returns it. The TreeMap makes the sweep visit sections in
	 * ascending start order. stopPage holds the end of the last kept section, and a section is
	 * kept only if it starts after that. Example: [0-2], [2-4], [5-6] keeps [0-2] (stopPage 2),
	 * removes [2-4] because 2 is not greater than 2, then keeps [5-6].
	 */
	Map<DocumentClass, List<ClassifiedDocument>> removeOverlappedClasses(Map<DocumentClass, List<ClassifiedDocument>> documents) {
		/*
		 * we need a map sorted by keys
		 */
		Map<Integer, Section> startOfSection = new TreeMap<>();
		
		Map<Section,ClassifiedDocument> sectionCache = new HashMap<>();
		Map<ClassifiedDocument,DocumentClass> classifiedDocumentCache = new HashMap<>();
		List<ClassifiedDocument> sameStartDocuments = new ArrayList<>();
		
		// creating the map
		for(Map.Entry<DocumentClass, List<ClassifiedDocument>> entry : documents.entrySet()) {
			DocumentClass documentClass = entry.getKey();
			List<ClassifiedDocument> classifiedDocuments = entry.getValue();
			
			for (ClassifiedDocument classifiedDocument : classifiedDocuments) {
				Section section = classifiedDocument.getSection();
				Integer start = section.getStartIndex();
				// Only the first section found for a start index enters the sweep, and which one
				// comes first follows the map's iteration order. Any other section starting there
				// overlaps it and is removed below.
				if (!startOfSection.containsKey(start)) {
					startOfSection.put(start, section);
					sectionCache.put(section, classifiedDocument);
				} else {
					sameStartDocuments.add(classifiedDocument);
				}
				// Every document's class is recorded, including documents sharing a start index,
				// so each one can be removed from its own list.
				classifiedDocumentCache.put(classifiedDocument, documentClass);
			}
		}
		for (ClassifiedDocument classifiedDocument : sameStartDocuments) {
			documents.get(classifiedDocumentCache.get(classifiedDocument)).remove(classifiedDocument);
		}
		
		Integer stopPage = -1;
		for(Map.Entry<Integer, Section> entry : startOfSection.entrySet()) {
			Section section = entry.getValue();
			
			if (section.getStartIndex() > stopPage) {
				stopPage = section.getEndIndex();
			} else {
				ClassifiedDocument classifiedDocument = sectionCache.get(section);
				DocumentClass documentClass = classifiedDocumentCache.get(classifiedDocument);
				logger.debug("Section [{}:{}] is overlapped with another section. It will be removed.", 
						section.getStartIndex(), section.getEndIndex()); 
				documents.get(documentClass).remove(classifiedDocument);
			}
		}
		
		return documents;
	}
	
	private boolean hasManyClassOnPage(Document document) {
		return document.getPages().stream().anyMatch(page -> page.getClassifiedClasses().size() > 1);
	}

	private void copyDocumentsToDestination(Map<DocumentClass, List<ClassifiedDocument>> classifiedDocuments) throws IOException {
		// Each classified document is written with its own Properties, holding one entry per index
		// name set to the index's string value.
		for(DocumentClass documentClass : classifiedDocuments.keySet()) {
			Destination destination = documentClass.getDestination();
			
			for (ClassifiedDocument document : classifiedDocuments.get(documentClass)) {
				Properties properties = new Properties();
				fillProperties(properties, document);
				destination.writeTo(document, properties, context.documentHandler(), documentFile);
			}
		}
	}

	private void fillProperties(Properties properties, ClassifiedDocument document) {
		for(IndexValue<?> index : document.getIndexesValues()) {
			properties.setProperty(index.getIndex().getName(), index.getStringValue());
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("ProcessDocumentTask(")
				.append(documentFile)
				.append(", ")
				.append(unit.getName())
				.append(")")
				.toString();
	}
	
}
