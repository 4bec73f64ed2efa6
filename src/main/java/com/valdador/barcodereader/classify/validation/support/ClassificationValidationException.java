/*
 * Carries the validator's failure message for a classified document that did not pass validation.
 */
package com.valdador.barcodereader.classify.validation.support;

/**
 * A classified document failed its validation.
 */
public class ClassificationValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ClassificationValidationException(String message) {
        super(message);
    }
}
