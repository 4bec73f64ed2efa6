package com.valdador.barcodereader.support.task;

/**
 * A unit of work run by a {@link TaskExecutor}.
 */
public interface Task<T> {

    T execute() throws Exception;
}
