package kd.bos.logging;

/** Stand-in for the host platform's log factory: every logger writes one line to standard error. */
public class LogFactory {
    private static final boolean DEBUG = Boolean.getBoolean("eb.log.debug");

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private void out(String level, String msg, Throwable t) {
                System.err.println(level + " [" + Thread.currentThread().getName() + "] " + name + " - " + msg);
                if (t != null) {
                    t.printStackTrace(System.err);
                }
            }
            public void debug(String msg) { if (DEBUG) out("DEBUG", msg, null); }
            public void info(String msg) { out("INFO", msg, null); }
            public void info(String msg, Throwable t) { out("INFO", msg, t); }
            public void warn(String msg) { out("WARN", msg, null); }
            public void warn(String msg, Throwable t) { out("WARN", msg, t); }
            public void error(String msg) { out("ERROR", msg, null); }
            public void error(String msg, Throwable t) { out("ERROR", msg, t); }
            public void error(String msg, Object arg) { out("ERROR", msg + " " + arg, null); }
            public void error(Throwable t) { out("ERROR", String.valueOf(t), t); }
            public void info(String format, Object... args) {
                out("INFO", format(format, args), null);
            }
            public void warn(String format, Object... args) {
                out("WARN", format(format, args), null);
            }
            private String format(String format, Object... args) {
                StringBuilder msg = new StringBuilder(format);
                for (Object arg : args) {
                    int at = msg.indexOf("{}");
                    if (at < 0) {
                        break;
                    }
                    msg.replace(at, at + 2, String.valueOf(arg));
                }
                return msg.toString();
            }
        };
    }
}
