/*
 * Collects the trace, account, tenant and user ids of the current request and writes them as
 * properties onto an OLAP command. The cube services call setTraceInfo(command, null) just before
 * executing, so that call picks up these defaults.
 */
package kd.epm.eb.common.shrek.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.olap.dataSources.CommandInfo;

/**
 * 多维数据库命令的追踪信息（追踪号、账套、租户、用户），随命令送到服务端，用于关联请求日志与数据事务。
 */
public class ShrekIdCodeUtils {

    public static final String TRACE_ID = "traceId";
    public static final String ACCOUNT_ID = "accountId";
    public static final String TENANT_ID = "tenantId";
    public static final String USER_ID = "userId";

    /**
     * 当前请求的追踪信息；传入的 idCodes 中已有的项保留不覆盖。没有请求上下文时只返回传入的项。
     */
    public static Map<String, String> getDefaultIdCodes(Map<String, String> idCodes) {
        Map<String, String> codes = new LinkedHashMap<>(8);
        RequestContext ctx = RequestContext.get();
        if (ctx != null) {
            codes.put(TRACE_ID, ctx.getTraceId());
            codes.put(ACCOUNT_ID, ctx.getAccountId());
            codes.put(TENANT_ID, ctx.getTenantId());
            codes.put(USER_ID, ctx.getUserId());
        }
        if (idCodes != null) {
            // A caller's entry with a null value replaces the request's value, and setTraceInfo
            // then skips that entry, so passing a key with null suppresses that id.
            codes.putAll(idCodes);
        }
        return codes;
    }

    /**
     * 把追踪信息写入命令属性；idCodes 为 null 时取当前请求的默认追踪信息。值为空的项不写。
     */
    public static void setTraceInfo(CommandInfo command, Map<String, String> idCodes) {
        if (command == null) {
            return;
        }
        // A non-null map is used exactly as given, with no request defaults added.
        Map<String, String> codes = idCodes == null ? getDefaultIdCodes(null) : idCodes;
        for (Map.Entry<String, String> entry : codes.entrySet()) {
            if (entry.getValue() != null) {
                command.getProperties().set(entry.getKey(), entry.getValue());
            }
        }
    }
}
