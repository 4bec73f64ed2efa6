package com.valdador.barcodereader.classify.validation;

import com.valdador.barcodereader.ClassifyMethod;
import com.valdador.barcodereader.document.Document;

/**
 * Chooses the validator for a document and a classify method.
 */
public interface ClassificationValidatorResolver {

    ClassificationValidator resolve(Document document, ClassifyMethod classifyMethod);
}
