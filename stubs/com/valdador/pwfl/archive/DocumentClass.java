// Stand-in of the host platform's API: a document class of the archive.
package com.valdador.pwfl.archive;

import lombok.Value;

@Value
public class DocumentClass {
	Long id;
	String name;
}
