// Stand-in of the host platform's API: what a new archive document is made of.
package com.valdador.pwfl.archive.util;

import java.io.InputStream;

import lombok.Data;

@Data
public class DocumentDefinition {
	private Long documentClassId;
	private String fileName;
	private InputStream inputStream;
	private String userName;
	private String processId;
	private String activityId;
}
