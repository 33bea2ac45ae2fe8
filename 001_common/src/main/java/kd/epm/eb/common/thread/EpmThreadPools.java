/*
 * Holds process-wide thread pools for the budgeting module, all created once when the class loads.
 * The ThreadPool fields are fixed-size platform pools sharing one group tag. The
 * EBThreadPoolExecutor fields are small executors with bounded or direct queues, whose rejection
 * handlers either raise a localized business error once the backlog is full or, for prediction,
 * block the submitter until space frees.
 */
package kd.epm.eb.common.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.epm.eb.common.utils.threadpool.EBThreadPoolExecutor;

public class EpmThreadPools {
    private static final Log log = LogFactory.getLog(EpmThreadPools.class);

    public static final ThreadPool CommPools = ThreadPools.newFixedThreadPool("budget-comm", 16, "bgmd");
    public static final ThreadPool RULE_EXECUTION_POOL = ThreadPools.newFixedThreadPool( "epm_ruleExecution", 16, "bgmd" );
    public static final ThreadPool RULE_HANDLE_POOL = ThreadPools.newFixedThreadPool( "epm_rule_handle", 16, "bgmd" );

    public static final ThreadPool EVENT_POOL = ThreadPools.newFixedThreadPool( "epm_bus_pool", 16, "bgmd" );

    /**
     * Sized from the CPU count, e.g. 8 processors give 8 / 2 + 1 = 5 threads and 1 processor gives
     * 1.
     */
    public static final ThreadPool HALF_CORE_POOL = ThreadPools.newFixedThreadPool( "epm_half", Runtime.getRuntime().availableProcessors() / 2 + 1, "bgmd" );

    public static final ThreadPool EXEC_LONGTIME_POOL = ThreadPools.newFixedThreadPool( "epm_longtime_pool", 16 , "bgmd");


    /**
     * One worker plus a queue of 50, so at most 51 export tasks are held; a 52nd submission
     * reaches the handler, which throws the error to the submitter.
     */
    public static final EBThreadPoolExecutor exportConsumerThreadPool = new EBThreadPoolExecutor(1, 1,
            5L, TimeUnit.MINUTES, new ArrayBlockingQueue(50), new ThreadPoolExecutor.AbortPolicy() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            // When the pool is shut down, or the queue is below 50 when checked, the handler
            // returns silently and the task is neither run nor queued.
            if (!e.isShutdown()) {
                int activeCount = e.getQueue().size();
                if (activeCount >= 50){
                    throw new KDBizException(ResManager.loadKDString("系统导出任务数量已达上限，请稍后重试。","POIExportCommand_003","epm-eb-formplugin", new Object[0]));
                }
            }
        }
    });

    /**
     * 规则执行消费
     */
    public static final EBThreadPoolExecutor ruleCaseExecConsumerThreadPool = new EBThreadPoolExecutor(1, 1,
            5L, TimeUnit.MINUTES, new ArrayBlockingQueue(50), new ThreadPoolExecutor.AbortPolicy() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            // Same 50-task limit and handling as the export pool, for rule runs.
            if (!e.isShutdown()) {
                int activeCount = e.getQueue().size();
                if (activeCount >= 50){
                    throw new KDBizException( ResManager.loadKDString( "系统导出任务数量已达上限，请稍后重试。", "POIExportCommand_003", "epm-eb-formplugin", new Object[0] ) );
                }
            }
        }
    });


    /**
     * Imports run one at a time with up to 20 waiting and a 10-minute keep-alive; the 22nd pending
     * task raises the import-limit error.
     */
    public static final EBThreadPoolExecutor importDataThreadPool = new EBThreadPoolExecutor(1, 1,
            10L, TimeUnit.MINUTES, new ArrayBlockingQueue(20), new ThreadPoolExecutor.AbortPolicy() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            if (!e.isShutdown()) {
                int activeCount = e.getQueue().size();
                if (activeCount >= 20){
                    throw new KDBizException(ResManager.loadKDString("系统导入任务数量已达上限，请稍后重试。","POIExportCommand_008","epm-eb-formplugin", new Object[0]));
                }
            }
        }
    });

    /**
     * A synchronous queue stores nothing, so each submission must be taken straight by the single
     * thread; there is no backlog and no custom rejection handler.
     */
    public static final EBThreadPoolExecutor exportConsumerExecuteThreadPool = new EBThreadPoolExecutor(1, 1,
            5L, TimeUnit.MINUTES, new SynchronousQueue());

    /**
     * Four workers with up to 5000 queued tasks.
     */
    public static final EBThreadPoolExecutor predictThreadPool = new EBThreadPoolExecutor(4, 4, 5L, TimeUnit.MINUTES, new ArrayBlockingQueue(5000),
            new ThreadPoolExecutor.AbortPolicy() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                    try {
                        // When the queue is full, put blocks the submitting thread until a slot
                        // frees instead of rejecting; if that thread is interrupted while waiting,
                        // the error is logged and the task never runs.
                        e.getQueue().put(r);
                    } catch (InterruptedException ex) {
                        log.error(ex.getMessage(), ex);
                    }
                }
            });

    /**
     * These last four pools use four threads each.
     */
    public static final ThreadPool EXAMINE_POOL = ThreadPools.newFixedThreadPool("epm_examineCheck", 4, "bgmd");

    public static final ThreadPool PROCESS_ASSIGN_POOL = ThreadPools.newFixedThreadPool("epm_report_process_assign", 4, "bgmd");

    public static final ThreadPool PROCESS_CANCEL_POOL = ThreadPools.newFixedThreadPool("epm_report_process_cancel", 4, "bgmd");

    public static final ThreadPool TASK_FLOW_POOL = ThreadPools.newFixedThreadPool("epm_task_flow_pool", 4, "bgmd");

}
