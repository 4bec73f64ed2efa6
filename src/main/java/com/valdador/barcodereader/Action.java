/*
 * Defines a step run after a source file is processed. It receives one read-only bundle holding
 * the source file, the classified documents grouped by class, and the component context.
 */
package com.valdador.barcodereader;

import com.valdador.barcodereader.classify.ClassifiedDocument;
import com.valdador.barcodereader.classify.DocumentClass;
import com.valdador.barcodereader.file.SourceFile;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

public interface Action {

	void executeAction(ActionContext context) throws Exception;
	
	class ActionContext {
		private SourceFile sourceFile;
		private Map<DocumentClass, List<ClassifiedDocument>> classifiedDocuments;
		private Context context;
		
		/**
		 * The source file and context must be non-null. The document map is not checked, and it is
		 * passed as null when error actions run.
		 */
		public ActionContext(SourceFile sourceFile, Map<DocumentClass, List<ClassifiedDocument>> classifiedDocuments, Context context) {
			Validate.notNull(sourceFile);
			Validate.notNull(context);
			this.sourceFile = sourceFile;
			this.classifiedDocuments = classifiedDocuments;
			this.context = context;
		}
		
		public SourceFile getSourceFile() {
			return sourceFile;
		}

		public Map<DocumentClass, List<ClassifiedDocument>> getClassifiedDocuments() {
			return classifiedDocuments;
		}

		public Context getContext() {
			return context;
		}
	}
}
