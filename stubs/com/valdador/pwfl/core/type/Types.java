// Stand-in of the host platform's API: the types of component parameters.
package com.valdador.pwfl.core.type;

public enum Types {
	STRING, STRING_ARRAY, BOOLEAN, VARIABLE
}
