package com.valdador.barcodereader.applications.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A barcode type as listed for the application's form.
 */
@Data
@AllArgsConstructor
public class BarcodeTypeDto {
    private String name;
}
