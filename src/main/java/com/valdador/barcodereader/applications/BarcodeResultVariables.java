package com.valdador.barcodereader.applications;

import com.valdador.pwfl.workflow.variable.Variable;

import lombok.Builder;
import lombok.Data;

/**
 * The output variables mapped for one run; each one is null when no variable was mapped.
 */
@Builder
@Data
public class BarcodeResultVariables {



    private Variable sourceDocumentsIdsOutput;
    private Variable targetDocumentsIdsOutput;

    private Variable packagesBarcodesOutput;

    private Variable packagesIdsOutput;
    private Variable barcodesOutput;
    private Variable documentClassesOutput;

    private Variable targetDocumentsFileIdsOutput;

}
