// Stand-in of the host platform's API: an archived document and its file.
package com.valdador.pwfl.archive;

import lombok.Value;

@Value
public class WfDocument {
	Long id;
	Long documentClassId;
	File file;

	@Value
	public static class File {
		Long id;
		String fullPath;
	}
}
