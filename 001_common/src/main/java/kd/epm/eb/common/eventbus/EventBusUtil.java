/*
 * Holds one application-wide asynchronous Guava bus. register subscribes a listener's @Subscribe
 * methods, and events are delivered on the event pool's threads.
 */
package kd.epm.eb.common.eventbus;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import kd.epm.eb.common.thread.EpmThreadPools;

/**
 * 应用内事件总线：监听器在启动时注册，事件在事件线程池中分发给订阅者。
 */
public class EventBusUtil {

    private static final EventBus EVENT_BUS = new AsyncEventBus("epm-event-bus", EpmThreadPools.EVENT_POOL::execute);

    public static void register(Object listener) {
        EVENT_BUS.register(listener);
    }
}
