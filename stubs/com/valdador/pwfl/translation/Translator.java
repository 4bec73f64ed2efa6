// Stand-in of the host platform's API: translates message keys through a resource bundle (none: no text).
package com.valdador.pwfl.translation;

import java.util.ResourceBundle;

public record Translator(ResourceBundle bundle) {
	public String translate(String key) {
		return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : null;
	}
}
