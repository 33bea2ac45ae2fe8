package kd.bos.framework.lifecycle.appstart;

/** Stand-in for the host platform's application start hook: the host calls start() once. */
public interface AppStarter {
    void start();
}
