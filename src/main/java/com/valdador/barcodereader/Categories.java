/*
 * Component category whose display name is a translation key resolved on each call. The translator
 * is looked up once, on the first getName call, and kept in a static field shared by all
 * constants.
 */
package com.valdador.barcodereader;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.Translators;

public enum Categories implements Category {
	
	BARCODE("category.barcode");

	private static Translator translator;
	
	private String name;
		
	Categories(String name) {
		this.name = name;
	}
	
	@Override
	public String getName() {
		if (null == translator) {
			translator = Translators.get(Categories.class);
		}

		LocalizedString text = new LocalizedString(name, translator);
		return text.getOptional();	
	}
	
}
