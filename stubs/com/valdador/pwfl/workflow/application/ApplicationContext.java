// Stand-in of the host platform's API: where a workflow application runs.
package com.valdador.pwfl.workflow.application;

import lombok.Value;

@Value
public class ApplicationContext {
	String processId;
	String activityId;
}
