// Stand-in of the host platform's API: runs the actions that a document class has for an archive event.
package com.valdador.pwfl.archive;

import com.plusmpm.util.documents.DocumentEventTypes;

public interface DocumentClassActionService {
	void executeArchiveActions(WfDocument document, DocumentEventTypes event);
}
