package com.valdador.barcodereader.applications;

import com.valdador.pwfl.workflow.variable.Variable;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * Lombok generates the builder and a package-private all-args constructor whose
 * ConstructorProperties names must keep the same order as the fields below.
 */
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE, onConstructor = @__(@ConstructorProperties({"sourceDocumentsIdsOutput", "targetDocumentsIdsOutput", "packagesBarcodesOutput", "packagesIdsOutput", "barcodesOutput", "documentClassesOutput", "targetDocumentsFileIdsOutput"})))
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
