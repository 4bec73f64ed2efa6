// Stand-in of the host platform's API: a category that groups components.
package com.valdador.pwfl.component;

public interface Category {
	String getName();
}
