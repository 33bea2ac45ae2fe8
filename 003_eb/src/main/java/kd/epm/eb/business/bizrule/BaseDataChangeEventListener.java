/*
 * Clears the data lock cache whenever a dimension member change event arrives, using one shared
 * instance.
 */
package kd.epm.eb.business.bizrule;

import com.google.common.eventbus.Subscribe;

import kd.epm.eb.common.bgmddatalock.v2.DataLockService;
import kd.epm.eb.common.eventbus.event.MemberChangeEvent;

/**
 * 基础资料（维度成员）变更监听：成员变更后刷新数据锁定缓存。
 */
public class BaseDataChangeEventListener {

    private static final BaseDataChangeEventListener instance = new BaseDataChangeEventListener();

    public static BaseDataChangeEventListener getInstance() {
        return instance;
    }

    /**
     * Once this instance is registered on a Guava EventBus, the bus calls this method for each
     * posted MemberChangeEvent.
     */
    @Subscribe
    public void onMemberChange(MemberChangeEvent event) {
        DataLockService.getInstance().clearCache(event);
    }
}
