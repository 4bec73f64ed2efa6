// Stand-in of the host platform's API: finds archive documents.
package com.valdador.pwfl.archive;

import java.util.List;

public interface DocumentFinder {
	List<WfDocument> getDocumentsFromActivity(String processId, String activityId);
}
