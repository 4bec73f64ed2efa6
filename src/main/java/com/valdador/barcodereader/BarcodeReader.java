/*
 * Schedules document processing for every configured unit and waits for it to finish. Each unit's
 * source directories are wrapped in a sequential file provider, and its files are handed to a
 * thread pool as ProcessDocumentTask instances. Files are taken round-robin, one per unit per
 * pass. Each task gets its own Context with a fresh barcode resolver configured for its unit. The
 * document handler, classifier and validator resolver are single instances shared by all tasks.
 * start blocks until every scheduled task ends, and stop shuts the pool down.
 */
package com.valdador.barcodereader;

import com.google.common.collect.Lists;
import com.valdador.barcodereader.barcode.BarcodeResolver;
import com.valdador.barcodereader.barcode.zxing.ZxingBarcodeDecoder;
import com.valdador.barcodereader.classify.DocumentClassClassifier;
import com.valdador.barcodereader.classify.boundary.BoundaryDocumentClassClassifier;
import com.valdador.barcodereader.classify.validation.ClassificationValidatorResolver;
import com.valdador.barcodereader.classify.validation.support.BoundaryDocumentClassificationValidatorResolver;
import com.valdador.barcodereader.config.Configuration;
import com.valdador.barcodereader.document.DocumentHandler;
import com.valdador.barcodereader.document.pdf.PdfDocumentHandler;
import com.valdador.barcodereader.file.FileProvider;
import com.valdador.barcodereader.file.SequenceFileProvider;
import com.valdador.barcodereader.file.SourceFile;
import com.valdador.barcodereader.support.task.ExecutorServiceTaskExecutor;
import com.valdador.barcodereader.support.task.TaskExecutor;
import com.valdador.barcodereader.support.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BarcodeReader {

	private static final Logger logger = LoggerFactory.getLogger(BarcodeReader.class);
	
	private final Configuration configuration;
	/**
	 * The thread pool is sized by configuration.getWorkingThreads(), and the tasks of every unit
	 * run in it.
	 */
	private TaskExecutor taskExecutor;
	private DocumentHandler documentHandler;
	private DocumentClassClassifier documentClassClassifier;
	private ClassificationValidatorResolver classificationValidator;
	
	public BarcodeReader(Configuration configuration) {
		Validate.notNull(configuration);
		this.configuration = configuration;
		this.taskExecutor = new ExecutorServiceTaskExecutor(configuration.getWorkingThreads());
		this.documentHandler = new PdfDocumentHandler();
		this.documentClassClassifier = new BoundaryDocumentClassClassifier();
		this.classificationValidator = new BoundaryDocumentClassificationValidatorResolver();
	}
	
	
	public void start() {
		List<TaskResult<?>> tasks = new ArrayList<>();
		
		List<UnitFileProvider> unitFileProviders = Lists.newArrayList();
		
		for(Unit unit : configuration.getUnits()) {
			logger.info("Scheduling process tasks for unit {}", unit);
			FileProvider fileProvider = new SequenceFileProvider(unit.getSources());
			unitFileProviders.add(new UnitFileProvider(unit, fileProvider));
		}
		
		// Each pass of the outer loop schedules at most one file per unit. For example, unit A
		// with 3 files and unit B with 1 are scheduled as A1, B1, A2, A3. The loop ends once no
		// provider reports another file.
		while (hasAnyNextFile(unitFileProviders)) {
			for (UnitFileProvider unitFileProvider : unitFileProviders) {
				if (unitFileProvider.hasNextFile()) {
					ProcessDocumentTask task = new ProcessDocumentTask(unitFileProvider.getNextFile(), 
																	   unitFileProvider.getUnit(), 
																	   createContext(unitFileProvider.getUnit()));
					logger.info("Scheduling task [{}] for execution", task);
					tasks.add(taskExecutor.execute(task));
				}
			}
		}
		
		// czekamy na zakończenie wszsytkich zadań
		for(TaskResult<?> result : tasks) {
			// Results are awaited in scheduling order, so this loop returns only after the slowest
			// task ends. Each result value is discarded.
			result.get();
		}
	}
	
	/**
	 * A new BarcodeResolver is built per task, because its multiple-barcodes flag comes from the
	 * unit and its filters from the configuration. The other three components are the shared
	 * fields.
	 */
	private Context createContext(Unit unit) {
		BarcodeResolver barcodeResolver = new BarcodeResolver(new ZxingBarcodeDecoder());
		barcodeResolver.setMultipleBarcodesPerPage(unit.isMultipleBarcodeTypes());
		barcodeResolver.setFilters(configuration.getFilters());
		
		Context context = new Context();
		context.registerBarcodeResolver(barcodeResolver);
		context.registerDocumentHandler(documentHandler);
		context.registerDocumentClassClassifier(documentClassClassifier);
		context.registerClassificationValidatorResolver(classificationValidator);
		return context;
	}
	
	private boolean hasAnyNextFile(List<UnitFileProvider> unitFileProviders) {
		for (UnitFileProvider unitFileProvider : unitFileProviders) {
			if (unitFileProvider.hasNextFile()) {
				return true;
			}
		}
		return false;
	}
	
	public void stop() {
		taskExecutor.shutdown();
	}
	
	/**
	 * Pairs a unit with its file provider, so the scheduling loop knows which unit each file
	 * belongs to.
	 */
	private class UnitFileProvider {
		private final Unit unit;
		private final FileProvider fileProvider;
		
		public UnitFileProvider(Unit unit, FileProvider fileProvider) {
			Validate.notNull(fileProvider);
			Validate.notNull(unit);
			this.fileProvider = fileProvider;
			this.unit = unit;
		}
		
		public Unit getUnit() {
			return unit;
		}
		
		public boolean hasNextFile() {
			return fileProvider.hasNext();
		}
		
		public SourceFile getNextFile() {
			 return fileProvider.getNext();
		}
	}
}
