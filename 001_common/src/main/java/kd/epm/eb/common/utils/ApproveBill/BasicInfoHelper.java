/*
 * Builds the returned map from the first qualifying row of the user's entryentity collection.
 */
package kd.epm.eb.common.utils.ApproveBill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 审批单的制单人信息：从用户（bos_user）的任职分录取公司、部门与岗位，写到审批单的创建组织、部门、岗位上。
 */
public class BasicInfoHelper {

    private BasicInfoHelper() {
    }

    /**
     * 用户的任职信息 company（公司 id）、department（部门 id）、position（岗位）；mainJobOnly 为 true 时只看主职
     * （非兼职）的任职，取第一条。用户为空或没有合适的任职时各值为 null。
     */
    public static Map<String, Object> getUserInfoData(DynamicObject user, boolean mainJobOnly) {
        Map<String, Object> result = new HashMap<>(4);
        // All three keys are put first with null, so callers always find them even when no job
        // matches.
        result.put("company", null);
        result.put("department", null);
        result.put("position", null);
        if (user == null) {
            return result;
        }
        DynamicObjectCollection jobs = user.getDynamicObjectCollection("entryentity");
        // Rows are scanned in collection order and the loop stops at the first accepted one; with
        // mainJobOnly false, that is simply the first row, whether part-time or not.
        for (DynamicObject job : jobs) {
            if (mainJobOnly && job.getBoolean("ispartjob")) {
                continue;
            }
            result.put("company", job.getLong("company"));
            result.put("department", job.getLong("dpt"));
            result.put("position", job.getString("position"));
            break;
        }
        return result;
    }
}
