/*
 * Answers two GET lookups under /barcode, returning the results as response bodies: document
 * classes come paged from the injected document service, and barcode types are built from every
 * constant of the BarcodeType enum.
 */
package com.valdador.barcodereader.applications.controllers;

import com.valdador.barcodereader.applications.dto.BarcodeTypeDto;
import com.valdador.barcodereader.applications.dto.DocumentClassDto;
import com.valdador.barcodereader.barcode.BarcodeType;
import com.valdador.barcodereader.services.DocumentService;
import com.valdador.pwfl.search.CountedResult;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/barcode")
public class BarcodeController {


    @Autowired
    DocumentService documentService;

    /**
     * Spring treats query, start and limit as required, so a request missing any of them is
     * rejected before this method runs.
     */
    @RequestMapping(value = "docClassList", method = RequestMethod.GET)
    @ResponseBody
    public CountedResult<DocumentClassDto> getDocumentClasses(@RequestParam String query, @RequestParam Integer start, @RequestParam Integer limit) {
        // Filtering and paging are left entirely to the document service, which also supplies the
        // total count.
        return documentService.getDocumentClasses(query, start, limit);
    }

    @RequestMapping(value = "barcodeTypes", method = RequestMethod.GET)
    @ResponseBody
    public CountedResult<BarcodeTypeDto> getBarcodesTypes(@RequestParam String query, @RequestParam Integer start, @RequestParam Integer limit) {
        // The total is the number of enum constants, and the list holds one DTO per constant in
        // declaration order, carrying its name; with three constants the total is 3 and the list
        // has three entries.
        return new CountedResult<>(BarcodeType.values().length, Arrays.stream(BarcodeType.values()).map(value -> new BarcodeTypeDto(value.name())).collect(Collectors.toList()));
    }

}
