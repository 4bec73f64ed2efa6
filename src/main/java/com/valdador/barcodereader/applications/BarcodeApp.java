/*
 * Reads barcodes from the PDF documents attached to the current process activity and publishes the
 * results through optional workflow variables. definition declares the parameters the workflow
 * author fills in. At run time execute builds a BarcodeAppConfiguration from those values plus the
 * context's process and activity ids, loads the PDF source documents through DocumentService, and
 * hands the configuration to BarcodeDocumentsCreator. It then copies the creator's results into
 * whichever output variables were supplied. The parameter ids declared in definition must stay
 * identical to the string keys read in getBarcodeCfg and getResultVariables, because values are
 * fetched by key and cast to the declared types.
 */
package com.valdador.barcodereader.applications;

import com.valdador.barcodereader.Categories;
import com.valdador.barcodereader.applications.output.BarcodeDocumentsCreator;
import com.valdador.barcodereader.barcode.BarcodeResolveException;
import com.valdador.barcodereader.services.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.form.component.annotation.ComponentsFormScript;
import com.valdador.pwfl.workflow.variable.Variable;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Workflow application whose form behaviour comes from the referenced script; the platform calls
 * definition to register it and execute to run it.
 */
@Application
@ComponentsFormScript("scripts/dynamic-pwe/barcode-app-form.js")
public class BarcodeApp {

    /**
     * Injected service used twice per run: once here to list the activity's documents and once
     * inside BarcodeDocumentsCreator, which receives the same instance.
     */
    @Autowired
    DocumentService documentService;

    /**
     * Each parameter chain ends in create(), which returns the builder so the next parameter can
     * follow. Parameters without optional() must be supplied. Parameters of type VARIABLE are
     * output targets that execute fills in afterwards.
     */
    @Define
    public void definition(ApplicationDefinitionBuilder builder) {
        // The undefinedDocumentsHandling default is later passed to
        // UndefinedDocumentHandler.valueOf. That default, and any value a user enters, must match
        // an enum constant name exactly, including case, or valueOf throws
        // IllegalArgumentException.
        builder.id("barcode-app")
                .name("app.barcode-app.name")
                .description("app.barcode-app.desc")
                .category(Categories.BARCODE)
                .documentationLink("confluence/x/lwD2")
                .icon(SilkIconPack.DATABASE)
                .parameter()
                .id("packageBarcodeIds")
                .name("app.barcode-app.package-barcode-ids.name")
                .description("app.barcode-app.package-barcode-ids.desc")
                .type(Types.STRING_ARRAY)
                .optional()
                .create()
                .parameter()
                .id("barcodePatterns")
                .name("app.barcode-app.barcode-patterns.name")
                .description("app.barcode-app.barcode-patterns.desc")
                .type(Types.STRING_ARRAY)
                .create()
                .parameter()
                .id("documentClassesNames")
                .name("app.barcode-app.document-classes-names.name")
                .description("app.barcode-app.document-classes-names.desc")
                .type(Types.STRING_ARRAY)
                .create()
                .parameter()
                .id("undefinedDocumentsHandling")
                .name("app.barcode-app.undefined-documents-handling.name")
                .description("app.barcode-app.undefined-documents-handling.desc")
                .type(Types.STRING)
                .defaultValue("SKIP")
                .create()
                .parameter()
                .id("undefinedDocumentsClass")
                .name("app.barcode-app.undefined-documents-class.name")
                .description("app.barcode-app.undefined-documents-class.desc")
                .type(Types.STRING)
                .optional()
                .create()
                .parameter()
                .id("username")
                .name("app.barcode-app.username.name")
                .description("app.barcode-app.username.desc")
                .type(Types.STRING)
                .create()
                .parameter()
                .id("barcodesTypes")
                .name("app.barcode-app.barcodes-types.name")
                .description("app.barcode-app.barcodes-types.desc")
                .type(Types.STRING_ARRAY)
                .create()
                .parameter()
                .id("addDocumentsToProcess")
                .name("app.barcode-app.add-documents-to-process.name")
                .description("app.barcode-app.add-documents-to-process.desc")
                .type(Types.BOOLEAN)
                .defaultValue(Boolean.FALSE)
                .create()
                .parameter()
                .id("sourceDocumentsIdsOutput")
                .name("app.barcode-app.source-documents-ids-output.name")
                .description("app.barcode-app.source-documents-ids-output.desc")
                .type(Types.VARIABLE)
                .optional()
                .create()
                .parameter()
                .id("targetDocumentsIdsOutput")
                .name("app.barcode-app.target-documents-ids-output.name")
                .description("app.barcode-app.target-documents-ids-output.desc")
                .type(Types.VARIABLE)
                .optional()
                .create()
                .parameter()
                .id("packagesIdsOutput")
                .name("app.barcode-app.package-ids-output.name")
                .description("app.barcode-app.package-ids-output.desc")
                .type(Types.VARIABLE)
                .optional()
                .create()
                .parameter()
                .id("packagesBarcodesOutput")
                .name("app.barcode-app.package-barcodes-output.name")
                .description("app.barcode-app.package-barcodes-output.desc")
                .type(Types.VARIABLE)
                .optional()
                .create()
                .parameter()
                .id("barcodesOutput")
                .name("app.barcode-app.barcodes-output.name")
                .description("app.barcode-app.barcodes-output.desc")
                .type(Types.VARIABLE)
                .optional()
                .create()
                .parameter()
                .id("targetDocumentsFileIdsOutput")
                .name("app.barcode-app.target-documents-file-ids-output.name")
                .description("app.barcode-app.target-documents-file-ids-output.desc")
                .type(Types.VARIABLE)
                .optional()
                .create()
                .parameter()
                .id("documentClassesOutput")
                .name("app.barcode-app.document-classes-output.name")
                .description("app.barcode-app.document-classes-output.desc")
                .optional()
                .type(Types.VARIABLE)
                .create();
    }

    /**
     * The order matters: the configuration, including the filtered source documents, must exist
     * before the creator runs. The output variables are written only after the creator returns. An
     * IOException, BarcodeResolveException or COSVisitorException from any step escapes before any
     * variable is written.
     */
    public void execute(ApplicationContext context, Parameters parameters) throws
            IOException, BarcodeResolveException, COSVisitorException {
        BarcodeAppConfiguration cfg = getBarcodeCfg(parameters, context);

        // A new creator is built on every run, so no state is carried between executions of this
        // application.
        BarcodeDocumentsCreator creator = new BarcodeDocumentsCreator(cfg, documentService);
        BarcodeAppResults results = creator.execute();

        // Output variables are resolved only after processing; an unset optional output is left
        // null here and skipped when results are saved.
        BarcodeResultVariables barcodeResultVariables = getResultVariables(parameters);
        saveDataInResultVariables(results, barcodeResultVariables);
    }

    /**
     * Collects the seven VARIABLE-typed output parameters. packagesIdsOutput is declared but
     * passed in a different order than the others; only the key matters, not the position.
     */
    private BarcodeResultVariables getResultVariables(Parameters parameters) {
        return BarcodeResultVariables.builder()
                .sourceDocumentsIdsOutput((Variable) parameters.get("sourceDocumentsIdsOutput"))
                .targetDocumentsIdsOutput((Variable) parameters.get("targetDocumentsIdsOutput"))
                .packagesBarcodesOutput((Variable) parameters.get("packagesBarcodesOutput"))
                .barcodesOutput((Variable) parameters.get("barcodesOutput"))
                .documentClassesOutput((Variable) parameters.get("documentClassesOutput"))
                .packagesIdsOutput((Variable) parameters.get("packagesIdsOutput"))
                .targetDocumentsFileIdsOutput((Variable) parameters.get("targetDocumentsFileIdsOutput"))
                .build();
    }

    /**
     * Casts follow the types declared in definition: STRING_ARRAY to String[], STRING to String,
     * BOOLEAN to Boolean. A type change in definition needs the matching cast changed here, or a
     * ClassCastException follows.
     */
    private BarcodeAppConfiguration getBarcodeCfg(Parameters parameters, ApplicationContext context) {
        BarcodeAppConfiguration cfg = BarcodeAppConfiguration.builder()
                .packageBarcodeIds((String[]) parameters.get("packageBarcodeIds"))
                .barcodePatterns((String[]) parameters.get("barcodePatterns"))
                .documentClassesNames((String[]) parameters.get("documentClassesNames"))
                .username((String) parameters.get("username"))
                .barcodesTypes((String[]) parameters.get("barcodesTypes"))
                .addDocumentsToProcess((Boolean) parameters.get("addDocumentsToProcess"))
                .processId(context.getProcessId())
                .undefinedDocumentsHandling(BarcodeAppConfiguration.UndefinedDocumentHandler
                        .valueOf((String) parameters.get("undefinedDocumentsHandling")))
                .undefinedDocumentsClass((String) parameters.get("undefinedDocumentsClass"))
                .activityId(context.getActivityId())
                .build();
        // Source documents are attached after build() because getSourcePdfDocuments reads the
        // process and activity ids from the finished configuration.
        cfg.setSourceDocuments(getSourcePdfDocuments(cfg));
        return cfg;
    }

    /**
     * Keeps only files whose full path ends in .pdf, ignoring case. For example, "SCAN.PDF" is
     * kept and "scan.pdf.tif" is dropped. The original list order of the kept documents is
     * preserved.
     */
    private List<WfDocument> getSourcePdfDocuments(BarcodeAppConfiguration cfg) {
        List<WfDocument> sourceDocuments = documentService.getDocumentsFromActivity(cfg.getProcessId(),cfg.getActivityId());
        return sourceDocuments
                .stream()
                .filter(doc -> doc.getFile().getFullPath().toLowerCase().endsWith(".pdf"))
                .collect(Collectors.toList());
    }

    /**
     * Copies each result list into its output variable when that variable was supplied. Lists
     * become typed arrays: Long[] for document and file ids, String[] for barcodes, package ids
     * and classes.
     */
    private void saveDataInResultVariables(BarcodeAppResults results, BarcodeResultVariables resultsVariables) {

        // When no barcode was found, the method returns before any output is set, so every output
        // variable keeps whatever value it held before, including source document ids.
        if (results.getBarcodes().isEmpty()) {
            return;
        }

        // The array is sized to the list, so toArray fills it in place. For example, three source
        // ids yield a Long[3] holding them in list order.
        if (resultsVariables.getSourceDocumentsIdsOutput() != null)
            resultsVariables.getSourceDocumentsIdsOutput()
                    .setValue(results.getSourceDocumentsIds().toArray(new Long[results.getSourceDocumentsIds().size()]));

        if (resultsVariables.getTargetDocumentsIdsOutput() != null) {
            resultsVariables.getTargetDocumentsIdsOutput()
                    .setValue(results.getTargetDocumentsIds().toArray(new Long[results.getTargetDocumentsIds().size()]));
        }

        if (resultsVariables.getPackagesBarcodesOutput() != null) {
            resultsVariables.getPackagesBarcodesOutput()
                    .setValue(results.getPackagesBarcodes().toArray(new String[results.getPackagesBarcodes().size()]));
        }

        // Package ids are stored as strings, unlike the Long document and file ids, so the
        // receiving variable must accept a string array.
        if (resultsVariables.getPackagesIdsOutput() != null) {
            resultsVariables.getPackagesIdsOutput()
                    .setValue(results.getPackagesIds().toArray(new String[results.getPackagesIds().size()]));
        }

        if (resultsVariables.getBarcodesOutput() != null) {
            resultsVariables.getBarcodesOutput()
                    .setValue(results.getBarcodes().toArray(new String[results.getBarcodes().size()]));
        }

        if (resultsVariables.getDocumentClassesOutput() != null) {
            resultsVariables.getDocumentClassesOutput()
                    .setValue(results.getDocumentClasses().toArray(new String[results.getDocumentClasses().size()]));
        }

        // File ids of the created target documents are published separately from their document
        // ids; the two arrays come from separate result lists.
        if (resultsVariables.getTargetDocumentsFileIdsOutput() != null) {
            resultsVariables.getTargetDocumentsFileIdsOutput()
                    .setValue(results.getTargetDocumentsFileIds().toArray(new Long[results.getTargetDocumentsFileIds().size()]));
        }
    }

}
