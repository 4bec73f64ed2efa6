package com.valdador.barcodereader;

import com.valdador.barcodereader.barcode.BarcodePattern;
import com.valdador.barcodereader.classify.DocumentClass;
import com.valdador.barcodereader.classify.DocumentClassSet;
import com.valdador.barcodereader.file.SourceDirectory;

import java.util.List;

/**
 * Settings of one processing unit. Values are stored as given, and ProcessDocumentTask reads the
 * lists and enums without null checks, so each must be set before files are processed.
 */
public class Unit {
	private String name;
	
	/**
	 * Uornione foldery źródłowe dla danej jednostki (dokumenty będą pobierane ze wszystkich folderów - sekwencyjnie).
	 */
	private List<SourceDirectory> sources;
	
	/**
	 * Wzorce kodów kreskowych dla danej jednostki.
	 */
	private List<BarcodePattern> barcodePatterns;
	
	/**
	 * Metoda kwalifikacji stron do klas.
	 */
	private ClassifyMethod classifyMethod;
	
	/**
	 * ONE prunes overlapping sections when a page matches more than one class. The value is
	 * compared with equals, so it must not be null.
	 */
	private PageInClass pageInClass;
	
	/**
	 * Klasy przypisane do danej jednostki (klasy, które nie są przypisane do żadnej grupy).
	 * Na każdym dokumencie poszukiwane będą wszystkie klasy (w dowolnej kolejności).
	 */
	private List<DocumentClass> classes;
	
	/**
	 * Zestawy klas przypisane do danej jednostki. Zestaw klas to grupa klas, których kolejność jest 
	 * istotna. Klasy będą szukane dokumencie wedle kolenjości. Jeśli, dla którejś z klas nie będzie
	 * żadnego dopasowania to zestaw nie zostanie rozpoznany.
	 */
	private List<DocumentClassSet> classSets;
	
	/**
	 * Akcje wykonywane dla każdego pomyślnie przetworzonego dokumentu. Kolejność wykonywania na liście.
	 */
	private List<Action> successActions;
	
	/**
	 * Akcje wykonywane w każdym przypadku błędu/wyjątku.
	 */
	private List<Action> errorActions;
	
	/**
	 * Dla jednostki z tą flagą ustawioną na 'true' (domyślnie jest to 'false') dopuszczane jest
	 * wiele kodów kreskowych na jednej stronie.
	 */
	private boolean multipleBarcodeTypes;

	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Consumed in list order by a SequenceFileProvider when the reader starts.
	 */
	public void setSources(List<SourceDirectory> sources) {
		this.sources = sources;
	}

	public List<SourceDirectory> getSources() {
		return sources;
	}

	public void setBarcodePatterns(List<BarcodePattern> barcodePatterns) {
		this.barcodePatterns = barcodePatterns;
	}

	public List<BarcodePattern> getBarcodePatterns() {
		return barcodePatterns;
	}

		
	public ClassifyMethod getClassifyMethod() {
		return classifyMethod;
	}

	/**
	 * Passed with each document to the classification validator resolver.
	 */
	public void setClassifyMethod(ClassifyMethod classifyMethod) {
		this.classifyMethod = classifyMethod;
	}

	public PageInClass getPageInClass() {
		return pageInClass;
	}
	
	public void setPageInClass(PageInClass pageInClass) {
		this.pageInClass = pageInClass;
	}

	/**
	 * Becomes the barcode resolver's multiple barcodes per page setting for every task of this
	 * unit.
	 */
	public void setMultipleBarcodeTypes(boolean multipleBarcodeTypes) {
		this.multipleBarcodeTypes = multipleBarcodeTypes;
	}
	
	public boolean isMultipleBarcodeTypes() {
		return multipleBarcodeTypes;
	}

	public void setClasses(List<DocumentClass> classes) {
		this.classes = classes;
	}
	
	public List<DocumentClass> getClasses() {
		return classes;
	}
	
	public void setClassSets(List<DocumentClassSet> classSets) {
		this.classSets = classSets;
	}
	
	public List<DocumentClassSet> getClassSets() {
		return classSets;
	}
	
	public void setSuccessActions(List<Action> successActions) {
		this.successActions = successActions;
	}
	
	public List<Action> getSuccessActions() {
		return successActions;
	}
	
	public void setErrorActions(List<Action> errorActions) {
		this.errorActions = errorActions;
	}

	public List<Action> getErrorActions() {
		return errorActions;
	}
}
