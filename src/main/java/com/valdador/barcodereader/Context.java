/*
 * Registry of the four components a processing task needs: document handler, barcode resolver,
 * classifier and validator resolver. Components are set through the register methods. Each
 * accessor throws IllegalStateException while its component is null, so all four must be
 * registered before a task uses them. Registering null makes the accessor fail the same way.
 */
package com.valdador.barcodereader;

import com.valdador.barcodereader.barcode.BarcodeResolver;
import com.valdador.barcodereader.classify.DocumentClassClassifier;
import com.valdador.barcodereader.classify.validation.ClassificationValidatorResolver;
import com.valdador.barcodereader.document.DocumentHandler;

import org.apache.commons.lang3.Validate;

public class Context {

	private DocumentHandler documentHandler;
	private BarcodeResolver barcodeResolver;
	private DocumentClassClassifier documentClassClassifier;
	private ClassificationValidatorResolver classificationValidatorResolver;
	
	
	
	/**
	 * Fails fast with the component's class name in the message instead of returning null.
	 */
	public DocumentHandler documentHandler() {
		Validate.validState(documentHandler != null, "[%s] component not registered!", DocumentHandler.class.getName());
		return documentHandler;
	}
	
	/**
	 * Replaces any earlier registration without a check.
	 */
	public void registerDocumentHandler(DocumentHandler documentHandler) {
		this.documentHandler = documentHandler;
	}

	public BarcodeResolver barcodeResolver() {
		Validate.validState(barcodeResolver != null, "[%s] component not registered!", BarcodeResolver.class.getName());
		return barcodeResolver;
	}
	
	public void registerBarcodeResolver(BarcodeResolver barcodeResolver) {
		this.barcodeResolver = barcodeResolver;
	}

	public DocumentClassClassifier documentClassClassifier() {
		Validate.validState(documentClassClassifier != null, "[%s] component not registered!", DocumentClassClassifier.class.getName());
		return documentClassClassifier;
	}
	
	public void registerDocumentClassClassifier(DocumentClassClassifier documentClassClassifier) {
		this.documentClassClassifier = documentClassClassifier;
	}
	
	public ClassificationValidatorResolver classificationValidatorResolver() {
		Validate.validState(classificationValidatorResolver != null, "[%s] component not registered!", ClassificationValidatorResolver.class.getName());
		return classificationValidatorResolver;
	}
	
	public void registerClassificationValidatorResolver(ClassificationValidatorResolver classificationValidator) {
		this.classificationValidatorResolver = classificationValidator; 
	}

}
