/*
 * Submits each task to a fixed-size thread pool and returns a result whose get blocks until the
 * task finishes. get turns interruption and task failure into IllegalStateException. shutdown
 * stops new submissions but lets tasks already submitted finish.
 */
package com.valdador.barcodereader.support.task;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks on a fixed pool of threads.
 */
public class ExecutorServiceTaskExecutor implements TaskExecutor {

    private final ExecutorService executorService;

    public ExecutorServiceTaskExecutor(int threads) {
        this.executorService = Executors.newFixedThreadPool(threads);
    }

    @Override
    public <T> TaskResult<T> execute(Task<T> task) {
        // Submitted as a Callable, so a checked exception thrown by the task is kept in the future
        // and comes out of get.
        Future<T> future = executorService.submit(task::execute);
        return () -> {
            try {
                return future.get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag before rethrowing, so code further up the stack can
                // still see the interruption.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            } catch (ExecutionException e) {
                // Unwraps the ExecutionException so that the task's own exception becomes the
                // cause.
                throw new IllegalStateException(e.getCause());
            }
        };
    }

    @Override
    public void shutdown() {
        executorService.shutdown();
    }
}
