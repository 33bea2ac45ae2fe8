/*
 * Creates this singleton eagerly; it has no state or behaviour of its own, and getInstance returns
 * that one instance.
 */
package kd.epm.eb.common.elasticsearch;

/**
 * 日志检索服务监听。
 */
public class LogEsListener {

    private static final LogEsListener instance = new LogEsListener();

    public static LogEsListener getInstance() {
        return instance;
    }
}
