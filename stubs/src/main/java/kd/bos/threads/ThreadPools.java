package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

/**
 * Stand-in for the host platform's thread pools: in-process fixed pools of daemon threads. A task
 * runs with the request context of the thread that handed it in, as the host's pools do.
 */
public class ThreadPools {
    private static final AtomicInteger PENDING = new AtomicInteger();

    public static ThreadPool newFixedThreadPool(String name, int size, String group) {
        AtomicInteger seq = new AtomicInteger();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> {
                    Thread t = new Thread(r, name + "-" + seq.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                });
        executor.allowCoreThreadTimeOut(true);
        return new ThreadPool() {
            public void execute(Runnable task) {
                submit(() -> {
                    task.run();
                    return null;
                });
            }

            public <T> Future<T> submit(Callable<T> task) {
                RequestContext ctx = RequestContext.get();
                PENDING.incrementAndGet();
                return executor.submit(() -> {
                    RequestContext.set(ctx);
                    try {
                        return task.call();
                    } finally {
                        PENDING.decrementAndGet();
                    }
                });
            }

            public void close() {
                executor.shutdown();
            }
        };
    }

    /** Waits until no task handed to the pools is queued or running (the host runner calls it between calls). */
    public static void awaitIdle() throws InterruptedException {
        while (PENDING.get() > 0) {
            Thread.sleep(20);
        }
    }
}
