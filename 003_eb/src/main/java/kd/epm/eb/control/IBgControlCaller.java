/*
 * Declares how a business bill works with budget control: asking for budget on an operation,
 * including special and negative variants, checking against the budget, then returning, closing,
 * reopening or releasing it, and reading the balances of its cells. Several actions come in two
 * overloads, one taking the loaded bill object and one taking the bill's entity number and id.
 */
package kd.epm.eb.control;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.control.face.IBudgetBalance;
import kd.epm.eb.control.face.IControlResult;

/**
 * 预算控制调用：业务单据按单据类型的控制设置向预算申请、返还、关闭、重启、释放预算，查询余额。
 */
public interface IBgControlCaller {

    IControlResult requestBudget(String entityNumber, String bizId, String operationKey);

    IControlResult requestBudget(DynamicObject bizObj, String operationKey);

    IControlResult requestBudget(DynamicObject bizObj, String operationKey, String upstreamId);

    IControlResult specialBudget(DynamicObject bizObj, String operation);

    IControlResult negativeBudget(DynamicObject bizObj, String operation);

    IControlResult negativeBudget(String entityNumber, String bizId, String operation);

    IControlResult isBeyond(DynamicObject bizObj, String operationKey);

    void returnBudget(String entityNumber, String bizId, String operationKey);

    void closeBudget(String entityNumber, String bizId, String operationKey);

    void reopenBudget(String entityNumber, String bizId, String operation);

    /**
     * Takes one entry of the bill, named by entryId, instead of the whole bill.
     */
    void releaseEntryBudget(String entityNumber, String bizId, String entryId);

    Collection<IBudgetBalance> queryBalance(DynamicObject bizObj);

    Collection<IBudgetBalance> queryBalance(String entityNumber, String bizId);
}
