/*
 * Computes budget balances for explicit member groups rather than for a document.
 * queryMemberBalance reads the calc parameter and may seed each group with fixed members from the
 * model's enabled control settings. It overlays the caller's non-empty codes, maps them to model
 * members with toCell, and gets each balance from BudgetBalance.calc with one model-only setting.
 * Each balance carries the requested types as extra data, and results keep the order of the
 * groups.
 */
package kd.epm.eb.control.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.resource.ControlException;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.control.face.IBudgetBalance;
import kd.epm.eb.control.face.IControlParameter;

/**
 * 按成员查询预算余额：每组成员（维度编码 -> 成员编码）是一个预算单元，结果按组的顺序返回。
 * 体系中没有的维度编码不参与查询；变动类型不作为单元的维度（占用、执行按变动类型区分）。
 * 设置了查询规则（hasSetQueryRule）时，组中未给出的维度取该体系控制设置中的固定成员（与控制记录的单元一致）。
 */
public class QueryBalanceImpl {

    private final IControlParameter parameter;

    public QueryBalanceImpl(IControlParameter parameter) {
        this.parameter = parameter;
    }

    public Collection<IBudgetBalance> queryMemberBalance() {
        CalcMemberParameter calc = parameter.getCalcParameter();
        if (calc == null) {
            // Without a calc parameter nothing can be queried, so a parameter error is reported
            // here.
            ControlException.errorControlParameter();
        }
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(calc.getModelId());
        // Rule members are loaded once per call and reused for every group; without a query rule
        // each group stands on its own.
        Map<String, String> ruleMembers = calc.isHasSetQueryRule() ? settingMembers(calc.getModelId()) : new LinkedHashMap<>(0);
        // This setting has no entity number and no mappings, and one instance is shared by all
        // groups.
        ControlSetting setting = ControlSetting.ofModel(calc.getModelId());
        List<IBudgetBalance> balances = new ArrayList<>(calc.getMembers().size());
        for (Map<String, String> members : calc.getMembers()) {
            // A fresh copy per group keeps one group's codes out of the next. For example, rule
            // {X: A} with group {X: B, Y: ""} gives {X: B}, because the empty Y code is skipped.
            Map<String, String> query = new LinkedHashMap<>(ruleMembers);
            members.forEach((dim, number) -> {
                if (StringUtils.isNotEmpty(number)) {
                    query.put(dim, number);
                }
            });
            BudgetBalance balance = BudgetBalance.calc(helper, setting, toCell(helper, query), null, null);
            balance.putExtra("types", calc.getTypes());
            balances.add(balance);
        }
        return balances;
    }

    /**
     * 维度编码 -> 成员编码 转为模型中的成员（按模型维度顺序）；成员不存在时报错
     */
    static Map<String, Member> toCell(IModelCacheHelper helper, Map<String, String> members) {
        Map<String, Member> cell = new LinkedHashMap<>(members.size());
        // Walks the model's dimensions, so the cell follows model order and ignores any input code
        // whose dimension is not in the model.
        for (Dimension dimension : helper.getModelobj().getDimension()) {
            String number = members.get(dimension.getNumber());
            // Change type is skipped even when a code is given, so it never becomes part of the
            // cell.
            if (number == null || SysDimensionEnum.ChangeType.getNumber().equals(dimension.getNumber())) {
                continue;
            }
            // Looks the code up in view 0; a code that resolves to nothing is reported as a
            // missing member.
            Member member = helper.getMember(dimension.getNumber(), 0L, number);
            if (member == null) {
                ControlException.notExistMember(ResManager.loadResFormat("维度%1不存在维度成员%2。",
                        "QueryBalanceImpl_0", "epm-eb-mservice", dimension.getNumber(), number));
            }
            cell.put(dimension.getNumber(), member);
        }
        return cell;
    }

    /**
     * 体系的控制设置中以固定成员匹配的维度（维度编码 -> 成员编码，先设置者优先）
     */
    private static Map<String, String> settingMembers(Long modelId) {
        Map<String, String> members = new LinkedHashMap<>(8);
        // Rows are ordered by setting id, then by sequence, so with putIfAbsent the earliest
        // setting's member wins for a dimension.
        for (DynamicObject row : QueryServiceHelper.query(ControlSetting.ENTITY, "mapentry.dimnumber,mapentry.field,mapentry.member",
                new QFilter[]{new QFilter("model", "=", modelId), new QFilter("enable", "=", "1")}, "id,mapentry.seq")) {
            String dim = row.getString("mapentry.dimnumber");
            String member = row.getString("mapentry.member");
            // Only fixed-member mappings count: the row needs a dimension and a member, and its
            // document field must be empty.
            if (StringUtils.isNotEmpty(dim) && StringUtils.isNotEmpty(member) && StringUtils.isEmpty(row.getString("mapentry.field"))) {
                members.putIfAbsent(dim, member.trim());
            }
        }
        return members;
    }
}
