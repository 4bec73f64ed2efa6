package com.valdador.barcodereader.classify.validation;

import com.valdador.barcodereader.document.Document;

/**
 * Checks a classified document; the message tells why the last check failed.
 */
public interface ClassificationValidator {

    boolean validate(Document document);

    String getExceptionMessage();
}
