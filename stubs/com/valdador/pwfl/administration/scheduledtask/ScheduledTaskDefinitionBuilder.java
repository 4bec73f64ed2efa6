// Stand-in of the host platform's API: records a scheduled task's definition.
package com.valdador.pwfl.administration.scheduledtask;

import com.valdador.pwfl.component.DefinitionBuilder;

import lombok.Getter;

@Getter
public class ScheduledTaskDefinitionBuilder extends DefinitionBuilder<ScheduledTaskDefinitionBuilder> {
	private boolean cancelable;

	public ScheduledTaskDefinitionBuilder cancelable() {
		this.cancelable = true;
		return this;
	}
}
