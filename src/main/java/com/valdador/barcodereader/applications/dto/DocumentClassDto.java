package com.valdador.barcodereader.applications.dto;

import lombok.Builder;
import lombok.Data;

/**
 * A document class as listed for the application's form.
 */
@Builder
@Data
public class DocumentClassDto {
    private Long id;
    private String name;
    private String displayName;
}
