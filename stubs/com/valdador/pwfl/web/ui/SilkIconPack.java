// Stand-in of the host platform's API: the icons a component can show.
package com.valdador.pwfl.web.ui;

public enum SilkIconPack {
	DATABASE
}
