// Stand-in of the host platform's API: a message key with its translator.
package com.valdador.pwfl.translation;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class LocalizedString {
	private final String key;
	private final Translator translator;

	/** The translated text, or the key when there is none. */
	public String getOptional() {
		String text = translator == null ? null : translator.translate(key);
		return text != null ? text : key;
	}
}
