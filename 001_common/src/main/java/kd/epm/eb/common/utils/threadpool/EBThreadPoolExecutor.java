/*
 * Carries the submitting thread's request context into pooled tasks by wrapping each command in
 * execute.
 */
package kd.epm.eb.common.utils.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;

/**
 * A thread pool whose tasks run with the request context of the thread that handed them in.
 */
public class EBThreadPoolExecutor extends ThreadPoolExecutor {

    public EBThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public EBThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    @Override
    public void execute(Runnable command) {
        // Captured on the caller's thread, since worker threads hold their own context.
        RequestContext ctx = RequestContext.get();
        super.execute(() -> {
            // Set before the task runs so code inside it sees the caller's context. Tasks given
            // through submit or invokeAll also pass through execute and are covered.
            RequestContext.set(ctx);
            command.run();
        });
    }
}
