/*
 * Creates and closes execution log records in eb_ruleexeclog. createJonLog inserts a record in the
 * running status with a new global id, the current user and a start time, and returns that id.
 * finishLog later loads the record by the same id and writes the final status, message and end
 * time. Statuses are the string constants declared here.
 */
package kd.epm.eb.formplugin.ruleexec.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 规则执行记录（eb_ruleexeclog）：一次方案执行的状态和结果说明。
 */
public class RuleExecLogService {

    /** 执行中 */
    public static final String STATUS_RUNNING = "0";
    /** 执行完成 */
    public static final String STATUS_DONE = "1";
    /** 执行失败 */
    public static final String STATUS_FAILED = "2";
    /** 已取消 */
    public static final String STATUS_CANCELLED = "3";

    private static final RuleExecLogService INSTANCE = new RuleExecLogService();

    public static RuleExecLogService getInstance() {
        return INSTANCE;
    }

    /**
     * 新建一条执行中的执行记录，返回其 id。
     *
     * @param name 记录名称（如 方案编码-方案名称）
     */
    public Long createJonLog(Long modelId, String name) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("eb_ruleexeclog");
        // The id is generated before saving so it can be returned without reading the saved object
        // back.
        long id = DBServiceHelper.genGlobalLongId();
        log.set("id", id);
        log.set("model", modelId);
        log.set("name", name);
        log.set("status", STATUS_RUNNING);
        log.set("creator", UserUtils.getUserId());
        log.set("starttime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{log});
        return id;
    }

    /**
     * 记下执行结果：状态、说明和结束时间。
     */
    public void finishLog(Long logId, String status, String message) {
        DynamicObject log = BusinessDataServiceHelper.loadSingle(logId, "eb_ruleexeclog");
        // An unknown id ends the call quietly, with nothing saved and no error.
        if (log == null) {
            return;
        }
        log.set("status", status);
        // The message is cut to its first 4000 characters; a null message is stored as null.
        log.set("message", message != null && message.length() > 4000 ? message.substring(0, 4000) : message);
        log.set("endtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
