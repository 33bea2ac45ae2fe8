package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/** Stand-in for the host platform's thread pool. */
public interface ThreadPool {
    void execute(Runnable task);

    <T> Future<T> submit(Callable<T> task);

    void close();
}
