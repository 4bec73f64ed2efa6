// Stand-in of the host platform's API: the archive's document classes.
package com.valdador.pwfl.archive;

import java.util.List;

public interface DocumentClassService {
	List<DocumentClass> getAll();

	DocumentClass getDocumentClass(String name);
}
