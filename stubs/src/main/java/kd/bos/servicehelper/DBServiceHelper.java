package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the host platform's id service: ids unique in this process, rising with time
 * (milliseconds times 1000 plus a counter), so that ids made in later runs stay larger.
 */
public class DBServiceHelper {
    private static final AtomicLong LAST = new AtomicLong();

    public static long genGlobalLongId() {
        return LAST.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() * 1000));
    }

    public static String genStringId() {
        return Long.toString(genGlobalLongId());
    }
}
