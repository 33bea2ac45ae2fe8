/*
 * Declares the budget control operations that business bills call. They cover requesting, special
 * and negative requests, returning, closing, reopening, releasing, rolling back and confirming
 * budget. The interface also has balance queries, by bill or by model and member maps, and
 * per-bill-type switches for control, balance display, permission checks and overrun messages.
 * Most operations come in overloads that name the bill either by entity number and bill id or by
 * the loaded bill object.
 */
package kd.epm.eb.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 预算控制服务：业务单据向预算申请、返还、关闭、重启、释放、回滚和确认预算，查询预算余额与单据类型的控制参数。
 */
public interface BgControlService {

    /**
     * The three request forms differ only in how the bill is given. The second adds an isToJson
     * flag, and all of them return Object.
     */
    Object requestBudget(String entityNumber, String bizId, String operationKey);

    Object requestBudget(String entityNumber, String bizId, String operationKey, boolean isToJson);

    Object requestBudget(DynamicObject bizObj, String operationKey);

    Object specialBudget(DynamicObject bizObj, String operation);

    Object negativeBudget(DynamicObject bizObj, String operation);

    Object negativeBudget(String entityNumber, String bizId, String operation);

    void returnBudget(String entityNumber, String bizId, String operationKey);

    String queryBalance(DynamicObject bizObj);

    String queryBalance(String entityNumber, String bizId);

    /**
     * Each map in members describes one member combination. The overloads add a business model id
     * or a query-rule flag.
     */
    String queryMemBalance(Long modelId, List<Map<String, String>> members);

    String queryMemBalance(Long modelId, List<Map<String, String>> members, Long bussinessModelId);

    String queryMemberBalance(Long modelId, List<Map<String, String>> members, Boolean hasSetQueryRule);

    String queryBalance(Long modelId, List<Map<String, String>> members, Collection<String> types);

    String queryBalance(Long modelId, List<Map<String, String>> members, Collection<String> types, Long businessModelId);

    String queryBalance(Long modelId, List<Map<String, String>> members, Collection<String> types, boolean hasQuerySetRule, Long businessModelId);

    String queryBalanceWithoutCentralized(Long modelId, List<Map<String, String>> members, Collection<String> types, Boolean hasSetQueryRule);

    void closeBudget(String entityNumber, String bizId, String operationKey);

    void reopenBudget(String entityNumber, String bizId, String operation);

    boolean isControl(String entityNumber, Long orgUnitId);

    boolean isShowBalance(String entityNumber, Long orgUnitId);

    boolean isShowCheckMemPermission(String entityNumber, Long orgUnitId);

    boolean isShowBeyondMessage(String entityNumber, Long orgUnitId);

    /**
     * Clears cached centralized data either for a whole model or for one dimension within it.
     */
    void clearCentralizedCache(Long modelId);

    void clearCentralizedCache(Long modelId, Long dimensionId);

    JSONObject isBeyond(DynamicObject[] bizObjs, String operationKey);

    String checkOperation(String entityNumber);

    void releaseBudget(String entityNumber, String bizId, String entryId);

    /**
     * Rollback and confirmation work on a set of bill ids at once. The overloads also take a
     * request id.
     */
    void budgetRollBack(String entityNumber, Set<String> bizIds);

    void budgetRollBack(String entityNumber, Set<String> bizIds, String requestId);

    void requestSuccess(String entityNumber, Set<String> bizIds);

    void requestSuccess(String entityNumber, Set<String> bizIds, String requestId);

    Set<String> getQueryField(String entityNumber);

    boolean isSimpleField(String entityNumber);
}
