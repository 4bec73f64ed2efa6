// Stand-in of the host platform's API: a process variable, holding one value.
package com.valdador.pwfl.workflow.variable;

import lombok.Data;

@Data
public class Variable {
	private Object value;
}
