/*
 * With ONE, processing drops overlapping sections when a page has several classes.
 */
package com.valdador.barcodereader;

public enum PageInClass {
	ONE, 
	MANY
}
