package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

/** Stand-in for the host platform's thread pool. */
public interface ThreadPool {
    void execute(Runnable task);

    <T> Future<T> submit(Callable<T> task);

    void close();

    /** Runs the task with the given request context (the caller's, handed over explicitly). */
    default void execute(Runnable task, RequestContext ctx) {
        execute(() -> {
            RequestContext.set(ctx);
            task.run();
        });
    }
}
