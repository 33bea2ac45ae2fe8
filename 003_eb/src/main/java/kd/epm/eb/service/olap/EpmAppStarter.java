/*
 * Warms the model cache for every account of the current environment when the application starts,
 * and again on a timer. Loading the class runs the static block once: it loads the permission
 * items, registers six listeners on the shared event bus and schedules a refresh every 10 minutes.
 * start() then runs the same refresh at once. That refresh hands each account to the common thread
 * pool, which sets up a request context for the account before running the model init. Errors are
 * logged and swallowed at both the account and the whole-run level, so neither startup nor the
 * timer is stopped by a failure.
 */
package kd.epm.eb.service.olap;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContextCreator;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.util.TraceIdUtil;
import kd.epm.eb.business.analysiscanvas.AnalysisEventListener;
import kd.epm.eb.business.bizrule.BaseDataChangeEventListener;
import kd.epm.eb.business.bizrule.event.CalcButtonListener;
import kd.epm.eb.business.bizrule.event.CellChangeListener;
import kd.epm.eb.business.check.BudgetMemFactoryCheckListener;
import kd.epm.eb.business.utils.ModelInitUtils;
import kd.epm.eb.common.elasticsearch.LogEsListener;
import kd.epm.eb.common.eventbus.EventBusUtil;
import kd.epm.eb.common.permission.EBPermissionUtils;
import kd.epm.eb.common.thread.EpmThreadPools;

/**
 * 应用启动加载
 */
public class EpmAppStarter implements AppStarter {

    private static final Log log = LogFactory.getLog(EpmAppStarter.class);


    static {
        // 初始化权限
        EBPermissionUtils.getInstance().getPermItem().getPermItemsMap();

        // 注册事件监听
        log.info("===============EventBus 事件监听注册 start====================");
        // The listeners are registered before start() runs, so events raised while the first cache
        // load is under way already reach them.
        EventBusUtil.register(BaseDataChangeEventListener.getInstance());
        EventBusUtil.register(CalcButtonListener.getInstance());
        EventBusUtil.register(AnalysisEventListener.getInstance());
        EventBusUtil.register(LogEsListener.getInstance());
        EventBusUtil.register(BudgetMemFactoryCheckListener.getInstance());
        EventBusUtil.register(CellChangeListener.getInstance());
        log.info("===============EventBus 事件监听注册 end====================");

        try{
            // The first scheduled run comes 10 minutes after the class loads and then every 10
            // minutes. The immediate load is left to start().
            ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutor.scheduleAtFixedRate(()->{
                log.info("定时加载体系缓存");
                initModelCache();
            },10,10,TimeUnit.MINUTES);
        }catch (Exception e){
            log.warn("定时加载体系缓存任务失败",e);
        }
    }

    @Override
    public void start() {
        log.info("===============EpmAppStarter启动====================");
        initModelCache();
        log.info("===============EpmAppStarter启动====================");
    }

    private static void initModelCache(){

        // A fresh trace id groups the log lines of one cache load, whether it was called from
        // start() or from the timer thread.
        TraceIdUtil.createTraceId();

        log.info("===============initModelCache启动====================");
        try {
            List<Account> accounts = AccountUtils.getAllAccountsOfCurrentEnv();
            if (accounts != null) {
                for (Account account : accounts) {
                    // Each account is submitted to the pool and this method does not wait for it.
                    // The "end" log below therefore marks that submission is done, not that the
                    // models are initialised.
                    EpmThreadPools.CommPools.execute(() -> {
                        try {
                            // The batch request context is built for this account's tenant and
                            // account id on the pool thread, so ModelInitUtils.init() runs for
                            // that account.
                            RequestContextCreator.createBatch(account.getTenantId(), account.getAccountId(), null);
                            ModelInitUtils.init();
                        } catch (Throwable e1) {
                            log.info("", e1);
                        }
                    });
                }
            }
        } catch (Throwable e) {
            log.info("", e);
        }
        log.info("===============initModelCache结束====================");

    }
}
