// Stand-in of the host platform's API: gives the translator of a class, over the bundle locale/messages on its class loader.
package com.valdador.pwfl.translation;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Translators {
	private Translators() {
	}

	public static Translator get(Class<?> owner) {
		try {
			return new Translator(ResourceBundle.getBundle("locale.messages", Locale.getDefault(), owner.getClassLoader()));
		} catch (MissingResourceException e) {
			return new Translator(null);
		}
	}
}
