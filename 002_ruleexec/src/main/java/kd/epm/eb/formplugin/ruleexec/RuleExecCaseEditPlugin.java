/*
 * Form plugin that mirrors the per-dimension member conditions, stored as JSON in the rangeentry
 * rows, into one map field keyed by dimension number. Binding the data and changing a
 * membercondition field both rebuild the map from the rows. The save operation writes the map back
 * into each row's JSON before the save goes on, so the stored rows match what is shown.
 */
package kd.epm.eb.formplugin.ruleexec;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.base.JsonUtils;
import kd.epm.eb.formplugin.ruleexec.service.RuleCaseService;

/**
 * 规则执行方案（eb_ruleexeccase）编辑界面：打开时读出方案各维度的成员条件（分录 rangeentry 中的 JSON）并显示，
 * 成员条件改变时重新读取显示，保存时把显示的成员条件写回方案（RuleCase 读取的同一字段）。
 */
public class RuleExecCaseEditPlugin extends AbstractFormPlugin {

    /** 成员条件分录及其字段 */
    private static final String RANGE_ENTRY = "rangeentry";
    private static final String MEMBER_CONDITION = "membercondition";
    /** 界面显示的成员条件：维度编码 -> 成员条件 */
    private static final String SHOW_MEMBER_CONDITIONS = "memberconditions";
    private static final String OPERATE_SAVE = "save";

    @Override
    public void afterBindData(EventObject e) {
        // 与执行时一致：去掉其规则已被删除的规则行
        RuleCaseService.getInstance().updateCaseEntity(getModel().getDataEntity());
        // Rebuilt on every bind, so the map always starts from the stored row JSON rather than
        // from an earlier value.
        showMemberConditions();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only a change to the membercondition field triggers a rebuild; other field changes leave
        // the shown map as it was.
        if (MEMBER_CONDITION.equals(e.getProperty().getName())) {
            showMemberConditions();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        if (OPERATE_SAVE.equals(e.getOperateKey())) {
            Map<String, List<MemberCondition>> shown = (Map<String, List<MemberCondition>>) getModel().getValue(SHOW_MEMBER_CONDITIONS);
            for (DynamicObject row : getModel().getDataEntity().getDynamicObjectCollection(RANGE_ENTRY)) {
                DynamicObject dimension = row.getDynamicObject("dimension");
                // Rows with no dimension, or whose dimension is missing from the map, get null.
                // Example: map {Account:[c1]} writes c1's JSON to the Account row and clears the
                // Entity row.
                List<MemberCondition> conditions = dimension == null ? null : shown.get(dimension.getString("number"));
                row.set(MEMBER_CONDITION, conditions == null ? null : JSONUtils.toString(conditions));
            }
        }
    }

    /**
     * 读出各维度的成员条件并显示；没有成员条件的维度不显示。
     */
    private void showMemberConditions() {
        Map<String, List<MemberCondition>> shown = new LinkedHashMap<>(8);
        for (DynamicObject row : getModel().getDataEntity().getDynamicObjectCollection(RANGE_ENTRY)) {
            DynamicObject dimension = row.getDynamicObject("dimension");
            // MemberConditionListType keeps the element type, so each JSON element becomes a
            // MemberCondition rather than a generic map.
            List<MemberCondition> conditions = JsonUtils.readValue(row.getString(MEMBER_CONDITION), new MemberConditionListType(this));
            // Empty lists are dropped as well as nulls, so on save such a row is written back as
            // null.
            if (dimension != null && conditions != null && !conditions.isEmpty()) {
                shown.put(dimension.getString("number"), conditions);
            }
        }
        // The LinkedHashMap keeps the dimensions in row order.
        getModel().setValue(SHOW_MEMBER_CONDITIONS, shown);
    }
}
