/*
 * Publishing writes only the event's string form to the info log and sends nothing elsewhere. A
 * null event is ignored without logging.
 */
package kd.epm.eb.common.mq.publisher;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.eventbus.event.VirtualMemberAddEvent;

/**
 * 发布虚拟成员新增消息，通知其他节点。本应用只有一个进程，没有其他节点：消息只记入日志。
 */
public class VirtualMemberAddPublisher {

    private static final Log log = LogFactory.getLog(VirtualMemberAddPublisher.class);

    public static void publishMessage(VirtualMemberAddEvent event) {
        if (event == null) {
            return;
        }
        log.info("publish virtual member add: " + event);
    }
}
