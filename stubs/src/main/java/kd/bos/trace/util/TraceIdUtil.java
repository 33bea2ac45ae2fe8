package kd.bos.trace.util;

import java.util.concurrent.ThreadLocalRandom;

import kd.bos.context.RequestContext;

/** Stand-in for the host platform's trace ids: a random id set on the current request context. */
public class TraceIdUtil {

    public static long createTraceId() {
        long id = ThreadLocalRandom.current().nextLong(Long.MAX_VALUE);
        RequestContext.get().setTraceId(idToHex(id));
        return id;
    }

    public static String idToHex(long id) {
        return Long.toHexString(id);
    }
}
