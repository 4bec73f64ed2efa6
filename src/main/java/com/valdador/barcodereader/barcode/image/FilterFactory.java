package com.valdador.barcodereader.barcode.image;

import com.valdador.barcodereader.barcode.image.filter.AutoThresholdFilter;
import com.valdador.barcodereader.barcode.image.filter.Filter;
import com.valdador.barcodereader.barcode.image.filter.MedianFilter;
import com.valdador.barcodereader.barcode.image.filter.ThresholdFilter;

import ij.ImagePlus;

/**
 * Fabryka filtrów gotowych do u¿ycia
 *
 */
public class FilterFactory {

    /**
     * Tworzy filtr na podstawie podanej definicji.
     * @param filterDefinition definicja filtra
     * @param imagePlus obrazek
     * @param imageType typ obrazka
     * @return utworzony filtr
     */
    public static Filter createFilter(FilterDefinition filterDefinition, ImagePlus imagePlus, int imageType){
	// imageType is used only by the threshold filters. The median filter takes just the definition
	// and image.
	switch(filterDefinition.getType()){
	    case MEDIAN:                    
                return new MedianFilter(filterDefinition, imagePlus);
	    case AUTOTHRESHOLD: 
	        return new AutoThresholdFilter(filterDefinition,imagePlus,imageType);
	    case THRESHOLD:
	        return new ThresholdFilter(filterDefinition,imagePlus, imageType);
	    // Any type without a case here throws IllegalArgumentException naming that type.
	    default: 
	        throw new IllegalArgumentException("Filter [" + filterDefinition.getType().name() +"] is not supported.");
	}
    }
}
