/*
 * Computes and holds the figures of one budget cell. calc expands each member of the cell to
 * itself plus all its descendants. It reads the budget amount from the cube that BudgetCube picks,
 * then sums the open control records over those member ids, splitting them by change type.
 * Afterwards the object answers balance, adjustment and map queries from those three fixed
 * figures, plus an adjustment amount that a caller may set later.
 */
package kd.epm.eb.control.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.constant.BgControlConstant;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.olapdao.BgmdOlapReader;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.olapdao.OlapReadOption;
import kd.epm.eb.control.face.IBudgetBalance;

/**
 * 一个预算单元的余额。预算数：多维数据库中该单元的数（所在立方体见 BudgetCube；非明细成员由多维数据库按成员树汇总其下级）；
 * 占用、执行：控制记录中该单元（成员及其下级）上未关闭记录的金额，按变动类型（Execute 为执行，其余为占用）汇总。
 */
public class BudgetBalance implements IBudgetBalance {

    /**
     * Dimension number to member, in the caller's order; it drives getMembers, the toMap keys and
     * the record filter.
     */
    private final Map<String, Member> cell;
    private final ControlSetting setting;
    private BigDecimal budget = BigDecimal.ZERO;
    private BigDecimal occupation = BigDecimal.ZERO;
    private BigDecimal execute = BigDecimal.ZERO;
    /**
     * Zero until setAdjustAmount is called; only getAdjustCheckBeyond reads it, so getBalance and
     * toMap never include it.
     */
    private BigDecimal adjustAmount = BigDecimal.ZERO;
    private final Map<String, Object> extra = new LinkedHashMap<>(4);

    private BudgetBalance(Map<String, Member> cell, ControlSetting setting) {
        this.cell = cell;
        this.setting = setting;
    }

    /**
     * 计算预算单元的余额；excludeEntity/excludeBizId 不为空时不计该单据自己的控制记录
     */
    public static BudgetBalance calc(IModelCacheHelper helper, ControlSetting setting, Map<String, Member> cell,
                                     String excludeEntity, String excludeBizId) {
        BudgetBalance balance = new BudgetBalance(cell, setting);
        Model model = helper.getModelobj();
        Map<String, String> members = new LinkedHashMap<>(cell.size());
        Map<String, Set<Long>> recordFilter = new LinkedHashMap<>(cell.size());
        for (Map.Entry<String, Member> e : cell.entrySet()) {
            List<Member> all = new ArrayList<>();
            // Ids of the whole subtree go into the record filter, so a record booked on any
            // descendant counts toward a parent cell, while the budget read uses only the cell
            // member's number.
            collect(e.getValue(), all);
            Set<Long> ids = new HashSet<>();
            for (Member m : all) {
                ids.add(m.getId());
            }
            members.put(e.getKey(), e.getValue().getNumber());
            String column = ControlRecordDao.column(model.getDimension(e.getKey()));
            // A dimension without a record column puts no condition on the records, so they are
            // summed across all of its members.
            if (column != null) {
                recordFilter.put(column, ids);
            }
        }
        // The cell is wrapped under key 0 so the generic grouping can find its cube and trim it to
        // that cube's dimensions; a single cell yields a single group.
        BudgetCube.group(helper, Collections.singletonMap(0, members)).forEach((cube, cells) ->
                balance.budget = readBudget(model, cube, cells.get(0)));
        Dimension ct = model.getDimension(SysDimensionEnum.ChangeType.getNumber());
        // Without a change-type dimension, or without the execute member, executeMember is null
        // and every booked amount counts as occupation.
        Member executeMember = ct == null ? null : helper.getMember(ct.getNumber(), 0L, BgControlConstant.CT_EXECUTE);
        for (Map.Entry<Long, BigDecimal> e : ControlRecordDao.sumBooked(model.getId(), recordFilter, excludeEntity, excludeBizId).entrySet()) {
            // A null sum is read as zero. Example: sums of 200 under the execute member and 300
            // under another, with budget 1000, give execute 200, occupation 300 and balance 500.
            BigDecimal amount = e.getValue() == null ? BigDecimal.ZERO : e.getValue();
            if (executeMember != null && executeMember.getId().equals(e.getKey())) {
                balance.execute = balance.execute.add(amount);
            } else {
                balance.occupation = balance.occupation.add(amount);
            }
        }
        return balance;
    }

    private static void collect(Member member, List<Member> all) {
        all.add(member);
        if (member.getChildren() != null) {
            for (Member child : member.getChildren()) {
                collect(child, all);
            }
        }
    }

    private static BigDecimal readBudget(Model model, String cubeNumber, Map<String, String> members) {
        BigDecimal sum = BigDecimal.ZERO;
        Map<String, Set<String>> filter = new LinkedHashMap<>(members.size());
        members.forEach((dim, member) -> filter.put(dim, Collections.singleton(member)));
        OlapReadOption option = new OlapReadOption();
        // Only non-empty cube cells come back, and the code takes element 0 of each row as the
        // amount.
        option.setExcludeNull(true);
        try (BgmdOlapReader reader = BgmdShrekDao.getInstance().read(model, cubeNumber, filter,
                new ArrayList<>(filter.keySet()), option)) {
            while (reader.hasNext()) {
                Object value = reader.next()[0];
                if (value instanceof Number) {
                    // Non-numeric values are skipped; going through toString keeps the decimal
                    // digits of the value instead of a binary double expansion.
                    sum = sum.add(new BigDecimal(value.toString()));
                }
            }
        }
        return sum;
    }

    /**
     * 附加到 toMap 的信息（如期间类型）
     */
    public void putExtra(String key, Object value) {
        extra.put(key, value);
    }

    @Override
    public Map<String, String> getMembers() {
        Map<String, String> members = new LinkedHashMap<>(cell.size());
        cell.forEach((dim, m) -> members.put(dim, m.getNumber()));
        return members;
    }

    @Override
    public BigDecimal getBalance() {
        return budget.subtract(occupation).subtract(execute);
    }

    @Override
    public ControlSetting getSetting() {
        return setting;
    }

    @Override
    public void setAdjustAmount(BigDecimal adjustAmount) {
        // Null is stored as zero so getAdjustCheckBeyond can always add it.
        this.adjustAmount = adjustAmount == null ? BigDecimal.ZERO : adjustAmount;
    }

    @Override
    public boolean getAdjustCheckBeyond() {
        // Example: balance 500 with adjustment -600 gives -100, so true; an adjustment of -500
        // gives exactly 0, which is not beyond.
        return getBalance().add(adjustAmount).signum() < 0;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>(cell.size() * 2 + 8);
        cell.forEach((dim, m) -> {
            // Keys are the lowercased dimension number plus .number or .name, one pair per cell
            // member.
            String key = dim.toLowerCase();
            map.put(key + ".number", m.getNumber());
            map.put(key + ".name", m.getName());
        });
        map.put(BgControlConstant.BUDGET, budget);
        map.put(BgControlConstant.OCCUPATION, occupation);
        map.put(BgControlConstant.EXECUTE, execute);
        map.put(BgControlConstant.BALANCE, getBalance());
        // Extra entries come last and replace any earlier key with the same name.
        map.putAll(extra);
        return map;
    }
}
