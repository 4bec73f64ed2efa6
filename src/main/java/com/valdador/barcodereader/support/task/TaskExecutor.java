/*
 * Hands each task off and returns a TaskResult to wait on it.
 */
package com.valdador.barcodereader.support.task;

/**
 * Runs tasks.
 */
public interface TaskExecutor {

    <T> TaskResult<T> execute(Task<T> task);

    void shutdown();
}
