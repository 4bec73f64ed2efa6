package com.valdador.barcodereader.classify.boundary;

import com.valdador.barcodereader.document.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The start and end conditions of a class's sections.
 */
public class Boundary {

    private final List<BoundaryCondition> startConditions = new ArrayList<>();
    private final List<BoundaryCondition> endConditions = new ArrayList<>();

    public void addStartCondition(BoundaryCondition condition) {
        startConditions.add(condition);
    }

    public void addEndCondition(BoundaryCondition condition) {
        endConditions.add(condition);
    }

    /**
     * The start conditions the page matches, in order; empty when none.
     */
    public List<BoundaryCondition> matchingStartCondition(Page page) {
        return matching(startConditions, page);
    }

    /**
     * The end conditions the page matches, in order; empty when none.
     */
    public List<BoundaryCondition> matchingEndCondition(Page page) {
        return matching(endConditions, page);
    }

    private List<BoundaryCondition> matching(List<BoundaryCondition> conditions, Page page) {
        return conditions.stream().filter(condition -> condition.matches(page)).collect(Collectors.toList());
    }
}
