// Stand-in of the host platform's archive: document classes, documents stored as files in a folder, events.
package com.valdador.pwfl.archive.memory;

import com.plusmpm.util.documents.DocumentEventTypes;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InMemoryArchive implements DocumentClassService, DocumentFinder, DocumentService, DocumentClassActionService {

	public record Event(Long documentId, DocumentEventTypes type) {
	}

	private record Entry(WfDocument document, String processId, String activityId) {
	}

	private final File folder;
	private final Map<String, DocumentClass> classes = new LinkedHashMap<>();
	private final List<Entry> entries = new ArrayList<>();
	private final List<Event> events = new ArrayList<>();

	public InMemoryArchive(File folder) {
		this.folder = folder;
	}

	/** Adds the class unless one of that name is there; gives the class of that name. */
	public synchronized DocumentClass addDocumentClass(String name) {
		return classes.computeIfAbsent(name, key -> new DocumentClass((long) classes.size() + 1, key));
	}

	@Override
	public synchronized List<DocumentClass> getAll() {
		return new ArrayList<>(classes.values());
	}

	@Override
	public synchronized DocumentClass getDocumentClass(String name) {
		return classes.get(name);
	}

	@Override
	public synchronized List<WfDocument> getDocumentsFromActivity(String processId, String activityId) {
		return entries.stream()
				.filter(e -> Objects.equals(e.processId(), processId) && Objects.equals(e.activityId(), activityId))
				.map(Entry::document)
				.toList();
	}

	/** Stores the definition's stream as the file ID/FILENAME in the folder; document and file ids run from 1. */
	@Override
	public synchronized WfDocument addDocument(DocumentDefinition definition) {
		long id = entries.size() + 1;
		File file = new File(new File(folder, Long.toString(id)), definition.getFileName());
		try (InputStream in = definition.getInputStream()) {
			Files.createDirectories(file.getParentFile().toPath());
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		WfDocument document = new WfDocument(id, definition.getDocumentClassId(),
				new WfDocument.File(id, file.getAbsolutePath()));
		entries.add(new Entry(document, definition.getProcessId(), definition.getActivityId()));
		return document;
	}

	@Override
	public synchronized void executeArchiveActions(WfDocument document, DocumentEventTypes event) {
		// Only records the event, for getEvents to return; unlike the platform service this
		// imitates, no document class actions are run.
		events.add(new Event(document.getId(), event));
	}

	public synchronized List<WfDocument> getDocuments() {
		return entries.stream().map(Entry::document).toList();
	}

	public synchronized List<Event> getEvents() {
		return new ArrayList<>(events);
	}
}
