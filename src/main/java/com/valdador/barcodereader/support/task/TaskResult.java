package com.valdador.barcodereader.support.task;

/**
 * The result of a scheduled task.
 */
public interface TaskResult<T> {

    /**
     * Waits for the task; its failure comes out unchecked.
     */
    T get();
}
