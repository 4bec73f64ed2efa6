/*
 * Checks the lookups BarcodeController serves: document classes from the archive, filtered and
 * paged, and the values of the BarcodeType enum. The controller comes from a Spring context that
 * Runner builds over an in-memory archive.
 */
package com.valdador.barcodereader.applications.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.barcodereader.Categories;
import com.valdador.barcodereader.applications.dto.BarcodeTypeDto;
import com.valdador.barcodereader.applications.dto.DocumentClassDto;
import com.valdador.barcodereader.barcode.BarcodeType;
import com.valdador.pwfl.archive.memory.InMemoryArchive;
import com.valdador.pwfl.runner.Runner;
import com.valdador.pwfl.search.CountedResult;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class BarcodeControllerTest {

    private static List<String> names(CountedResult<DocumentClassDto> result) {
        return result.getData().stream().map(DocumentClassDto::getName).collect(Collectors.toList());
    }

    @Test
    void listsDocumentClassesAndBarcodeTypes() {
        InMemoryArchive archive = new InMemoryArchive(new File("target/archive"));
        List.of("Invoice", "invoice-copy", "Contract", "Order").forEach(archive::addDocumentClass);
        try (AnnotationConfigApplicationContext context = Runner.context(archive)) {
            BarcodeController controller = context.getBean(BarcodeController.class);

            // The filter INV matches both Invoice and invoice-copy, whatever their case. The two
            // numbers ask for only the first entry, so one name comes back while the total still
            // counts both.
            CountedResult<DocumentClassDto> page = controller.getDocumentClasses("INV", 0, 1);
            assertEquals(List.of("Invoice"), names(page));
            assertEquals(2, page.getTotal());
            // An empty filter returns every class, in plain string order, which puts the uppercase
            // names before invoice-copy.
            assertEquals(List.of("Contract", "Invoice", "Order", "invoice-copy"), names(controller.getDocumentClasses("", 0, 10)));
            // Barcode types come back in enum declaration order, and all three arguments may be
            // null.
            assertEquals(Stream.of(BarcodeType.values()).map(BarcodeType::name).collect(Collectors.toList()),
                    controller.getBarcodesTypes(null, null, null).getData().stream().map(BarcodeTypeDto::getName)
                            .collect(Collectors.toList()));
        }
        // The category name is checked after the context is closed, since it does not depend on
        // the context.
        assertEquals("Barcodes", Categories.BARCODE.getName());
    }
}
