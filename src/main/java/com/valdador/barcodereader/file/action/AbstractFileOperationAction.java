/*
 * Base for actions that place a file at a destination. It holds the required destination and hands
 * it to subclasses. It describes itself by the concrete subclass's simple name and the destination
 * directory.
 */
package com.valdador.barcodereader.file.action;

import com.valdador.barcodereader.Action;
import com.valdador.barcodereader.file.Destination;

import org.apache.commons.lang3.Validate;

/**
 * An action that puts the source file at a destination.
 */
public abstract class AbstractFileOperationAction implements Action {

    private final Destination destination;

    public AbstractFileOperationAction(Destination destination) {
        // Rejects a null destination at construction, so getDestination and toString can use it
        // without checks.
        Validate.notNull(destination);
        this.destination = destination;
    }

    public Destination getDestination() {
        return destination;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + destination.getDirectory() + ")";
    }
}
