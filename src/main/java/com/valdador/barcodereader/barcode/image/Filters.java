/*
 * Holds an ordered list of filter steps, each a list of filter definitions; haveSteps turns true
 * after any addStep call, even with an empty step, and then selects progressive decoding in the
 * resolver.
 */
package com.valdador.barcodereader.barcode.image;

import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class Filters {
    private List<List<FilterDefinition>> steps;
    

    public Filters(){
        steps = Lists.newArrayList();
    }

    public List<List<FilterDefinition>> getSteps() {
        return steps;
    }
    
    public void addStep(List<FilterDefinition> step){
        steps.add(step);
    }    
    
    public boolean haveSteps(){
        return !CollectionUtils.isEmpty(steps);
    }
}
