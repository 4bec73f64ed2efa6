// Stand-in of the host platform's API: adds documents to the archive.
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.util.DocumentDefinition;

public interface DocumentService {
	WfDocument addDocument(DocumentDefinition definition);
}
