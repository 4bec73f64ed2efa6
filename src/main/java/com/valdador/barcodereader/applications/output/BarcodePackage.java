/*
 * Holds one slot per document class of a package, each storing the latest barcode seen for that
 * class, and renders them as packageId:b1:b2:...
 */
package com.valdador.barcodereader.applications.output;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class BarcodePackage {
    private final String packageId;
    private final List<String> documentClassesNames;
    private List<String> barcodes;

    public BarcodePackage(String packageId, List<String> documentClassesNames) {
        this.packageId = packageId;
        this.documentClassesNames = documentClassesNames;
        this.barcodes = new ArrayList<>();
        documentClassesNames.stream().forEach(d -> barcodes.add(""));
    }

    /**
     * Sets the first slot matching the class and empties every later slot. With classes [Inv,
     * Att], Inv=1 then Att=2 gives P:1:2, and a later Inv=3 gives P:3:. An unknown class changes
     * nothing.
     */
    public void addBarcodeFromDocumentClass(String barcode, String documentClass){
        for(int i = 0; i < documentClassesNames.size(); i++){
            if(documentClassesNames.get(i).equals(documentClass)){
                barcodes.set(i, barcode);
                fillBarcodesWithEmptyString(i+1, documentClassesNames.size());
                break;
            }
        }
    }

    private void fillBarcodesWithEmptyString(int from, int to){
        for(int i = from; i < to; i++){
            barcodes.set(i, "");
        }
    }

    public String getPackageBarcodes() {
        return packageId + ":" + String.join(":", barcodes);
    }
}
