package com.valdador.barcodereader.config;

import com.valdador.barcodereader.Unit;
import com.valdador.barcodereader.barcode.image.Filters;

import java.util.List;

/**
 * The barcode reader's settings: its units, its number of working threads and the filter steps
 * used for every unit.
 */
public class Configuration {

    private final List<Unit> units;
    private final int workingThreads;
    private final Filters filters;

    public Configuration(List<Unit> units, int workingThreads, Filters filters) {
        this.units = units;
        this.workingThreads = workingThreads;
        this.filters = filters;
    }

    public List<Unit> getUnits() {
        return units;
    }

    public int getWorkingThreads() {
        return workingThreads;
    }

    public Filters getFilters() {
        return filters;
    }
}
