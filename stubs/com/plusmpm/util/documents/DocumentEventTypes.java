// Stand-in of the host platform's API: the archive events that start document class actions.
package com.plusmpm.util.documents;

public enum DocumentEventTypes {
	NEW_DOCUMENT_IN_ARCHIVE, ADD_DOCUMENT_TO_PROCESS
}
