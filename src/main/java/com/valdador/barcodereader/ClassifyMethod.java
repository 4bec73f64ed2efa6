/*
 * Classification mode a unit passes to the validator resolver.
 */
package com.valdador.barcodereader;

public enum ClassifyMethod {
	STANDARD, 
	ALLPAGES
}
