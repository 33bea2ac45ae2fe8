package kd.bos.context;

import kd.bos.host.Settings;

/** Stand-in for the host platform's context factory: sets up the current thread's request context. */
public class RequestContextCreator {

    public static RequestContext createBatch(String tenantId, String accountId, Long userId) {
        RequestContext ctx = new RequestContext();
        ctx.setTenantId(tenantId);
        ctx.setAccountId(accountId);
        ctx.setUserId(String.valueOf(userId == null ? Settings.userId() : userId));
        RequestContext.set(ctx);
        return ctx;
    }
}
