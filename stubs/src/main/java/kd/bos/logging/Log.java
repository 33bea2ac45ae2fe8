package kd.bos.logging;

/** Stand-in for the host platform's logger: writes to standard error. */
public interface Log {
    void debug(String msg);
    void info(String msg);
    void info(String msg, Throwable t);
    void warn(String msg);
    void warn(String msg, Throwable t);
    void error(String msg);
    void error(String msg, Throwable t);
    void error(String msg, Object arg);
    void error(Throwable t);
    /** Message with "{}" placeholders filled by the arguments in order. */
    void info(String format, Object... args);
    /** Warning with "{}" placeholders filled by the arguments in order. */
    void warn(String format, Object... args);
}
