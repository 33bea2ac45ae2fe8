/*
 * Singleton that writes four audit properties onto an OLAP command: the model number, the cube
 * number, the current user id, and the current time in epoch milliseconds as a string. A null
 * command is ignored. Without a request context, the user property is set to null.
 */
package kd.epm.eb.common.elasticsearch;

import kd.bos.context.RequestContext;
import kd.bos.olap.dataSources.CommandInfo;

/**
 * 多维数据审计：给写入、计算命令带上审计信息（模型、cube、操作人、操作时间），多维数据库据此记录数据的变更来源。
 */
public class OlapDataAuditService {

    public static final String AUDIT_MODEL = "audit.model";
    public static final String AUDIT_CUBE = "audit.cube";
    public static final String AUDIT_USER = "audit.user";
    public static final String AUDIT_TIME = "audit.time";

    /**
     * Created eagerly at class load; the private constructor prevents any other instance.
     */
    private static final OlapDataAuditService instance = new OlapDataAuditService();

    public static OlapDataAuditService getInstance() {
        return instance;
    }

    private OlapDataAuditService() {
    }

    public void enhanceCommandWithAudit(String modelNumber, String cubeNumber, CommandInfo command) {
        if (command == null) {
            return;
        }
        RequestContext ctx = RequestContext.get();
        command.getProperties().set(AUDIT_MODEL, modelNumber);
        command.getProperties().set(AUDIT_CUBE, cubeNumber);
        command.getProperties().set(AUDIT_USER, ctx == null ? null : ctx.getUserId());
        command.getProperties().set(AUDIT_TIME, String.valueOf(System.currentTimeMillis()));
    }
}
