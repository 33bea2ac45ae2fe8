/*
 * Reads and writes the budget cells behind adjustment bill entries. Each entry becomes a member
 * map through AdjustUtil.getRowMembers and a key through AdjustUtil.getKey, and cells are grouped
 * per cube by BudgetCube.group. readCells queries each cube once over the union of members per
 * dimension, while writeCells sends incremental values. getRowBudgetData returns, per cell key,
 * every row with the cell amount less reduction occupancy already held; saveBudgetData2Olap adds
 * or removes adjustment amounts; saveOccupyData2Olap records or releases negative amounts on the
 * occupation member.
 */
package kd.epm.eb.business.adjust.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.adjust.AdjustBill;
import kd.epm.eb.common.adjust.AdjustBillDetail;
import kd.epm.eb.common.adjust.AdjustBillEnum;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.Pair;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.BgmdOlapReader;
import kd.epm.eb.common.olapdao.BgmdOlapWriter;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.olapdao.OlapReadOption;
import kd.epm.eb.common.olapdao.OlapWriteOption;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.controlParamsSetting.ControlParamsSettingUtil;
import kd.epm.eb.control.impl.BudgetCube;
import kd.epm.eb.formplugin.bgadjust.utils.AdjustUtil;

/**
 * 调整单的多维数据服务：分录的预算单元格在所在的立方体（见 BudgetCube）中读写。预算数按显示数审计线索（参数“调整数和显示数线索设置”的
 * adjust_show）读取，调整数按调整数审计线索（adjust_small）增量写入，调减占用写在审计线索“预算占用”上。
 */
public class AdjustBillOlapServiceImpl implements IAdjustBillService {

    /** 审计线索维度上的预算占用成员 */
    public static final String BUDGET_OCCUPATION = "BudgetOccupation";

    /**
     * Used only to decide whether the bill is an expense bill when choosing audit trail
     * parameters.
     */
    private final AdjustBillEnum billEnum;

    public AdjustBillOlapServiceImpl(AdjustBillEnum billEnum) {
        this.billEnum = billEnum;
    }

    @Override
    public Map<String, List<Pair<Integer, BigDecimal>>> getRowBudgetData(AdjustBill adjustBill) {
        Long modelId = adjustBill.getModel().getId();
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(modelId);
        // Reads use the show audit trail; writes in saveBudgetData2Olap use getAuditTrail instead.
        String auditTrail = ControlParamsSettingUtil.getAuditTrailShow(modelId, adjustBill.getBillType(), isExpense());
        // 读取的审计线索含“预算占用”时，单元格里已有本单提交时的调减占用（分录提交值），预算数不计它
        boolean takesInOccupation = ControlParamsSettingUtil.isOpenReduceBill(modelId, adjustBill.getBillType())
                && takesInOccupation(helper, auditTrail);
        // cells keeps one member map per key, rows lists every row sharing that key, and occupied
        // sums the negative submit values per key.
        Map<String, Map<String, String>> cells = new LinkedHashMap<>(16);
        Map<String, List<Integer>> rows = new LinkedHashMap<>(16);
        Map<String, BigDecimal> occupied = new HashMap<>(16);
        for (AdjustBillDetail detail : adjustBill.getDetailList()) {
            Map<String, String> members = AdjustUtil.getRowMembers(helper, adjustBill, detail, auditTrail);
            String key = AdjustUtil.getKey(members);
            cells.put(key, members);
            rows.computeIfAbsent(key, k -> new ArrayList<>(2)).add(detail.getRow());
            BigDecimal submitValue = detail.getSubmitValue();
            // Example: a cell reads 1000 and two rows share its key with submit values -200 and
            // -50; occupied is -250, so each row gets 1000 - (-250) = 1250.
            if (takesInOccupation && submitValue != null && submitValue.signum() < 0) {
                occupied.merge(key, submitValue, BigDecimal::add);
            }
        }
        Map<String, BigDecimal> values = readCells(helper, cells);
        Map<String, List<Pair<Integer, BigDecimal>>> result = new LinkedHashMap<>(rows.size());
        rows.forEach((key, rowList) -> {
            List<Pair<Integer, BigDecimal>> pairs = new ArrayList<>(rowList.size());
            for (Integer row : rowList) {
                // Every row of a key gets the same value, and a key the read did not return counts
                // as zero.
                pairs.add(new Pair<>(row, values.getOrDefault(key, BigDecimal.ZERO).subtract(occupied.getOrDefault(key, BigDecimal.ZERO))));
            }
            result.put(key, pairs);
        });
        return result;
    }

    @Override
    public void saveBudgetData2Olap(AdjustBill adjustBill, boolean isAudit) {
        Long modelId = adjustBill.getModel().getId();
        String auditTrail = ControlParamsSettingUtil.getAuditTrail(modelId, adjustBill.getBillType(), isExpense());
        Map<AdjustBillDetail, BigDecimal> values = new LinkedHashMap<>(16);
        for (AdjustBillDetail detail : adjustBill.getDetailList()) {
            BigDecimal adjustData = detail.getAdjustData();
            // Null and zero amounts are skipped. On audit the amount is added; otherwise its
            // negation is written, so an equal earlier increment is cancelled out.
            if (adjustData != null && adjustData.signum() != 0) {
                values.put(detail, isAudit ? adjustData : adjustData.negate());
            }
        }
        writeCells(adjustBill, auditTrail, values);
    }

    @Override
    public void saveOccupyData2Olap(AdjustBill adjustBill, boolean isSubmit) {
        Long modelId = adjustBill.getModel().getId();
        // Nothing is written unless reduction bills are enabled for this model and bill type.
        if (!ControlParamsSettingUtil.isOpenReduceBill(modelId, adjustBill.getBillType())) {
            return;
        }
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(modelId);
        // Fails before any write if the audit trail dimension has no occupation member.
        if (helper.getMember(SysDimensionEnum.AuditTrail.getNumber(), 0L, BUDGET_OCCUPATION) == null) {
            throw new KDBizException(ResManager.loadKDString("审计线索维度没有“预算占用”成员，无法记录调减占用。",
                    "AdjustBillOlapServiceImpl_0", "epm-eb-mservice"));
        }
        Map<AdjustBillDetail, BigDecimal> values = new LinkedHashMap<>(16);
        for (AdjustBillDetail detail : adjustBill.getDetailList()) {
            // 提交时占用调减数；撤销、审核时释放提交时记下的提交值
            BigDecimal value = isSubmit ? detail.getAdjustData() : detail.getSubmitValue();
            // Only negative values are written. Example: submit with amount -300 writes -300, and
            // a later release with submit value -300 writes +300, bringing the occupation back to
            // zero.
            if (value != null && value.signum() < 0) {
                values.put(detail, isSubmit ? value : value.negate());
            }
        }
        writeCells(adjustBill, BUDGET_OCCUPATION, values);
    }

    /**
     * 审计线索成员是“预算占用”或其上级
     */
    private static boolean takesInOccupation(IModelCacheHelper helper, String auditTrail) {
        String dim = SysDimensionEnum.AuditTrail.getNumber();
        Member trail = helper.getMember(dim, 0L, auditTrail);
        Member occupation = helper.getMember(dim, 0L, BUDGET_OCCUPATION);
        // False when the trail member is not in the cache; otherwise true only if the trail
        // appears in the occupation member's parent list as returned by the cache.
        return trail != null && helper.getParents(0L, occupation, true).contains(trail);
    }

    private boolean isExpense() {
        return billEnum == AdjustBillEnum.EXPENSE;
    }

    /**
     * 单元格的值：按各维度涉及的成员查询立方体，取出所需单元格（同一键多行时相加）
     */
    private Map<String, BigDecimal> readCells(IModelCacheHelper helper, Map<String, Map<String, String>> cells) {
        Map<String, BigDecimal> values = new HashMap<>(cells.size());
        Model model = helper.getModelobj();
        OlapReadOption option = new OlapReadOption();
        // Each cube is queried once, no matter how many cells fall in it.
        BudgetCube.group(helper, cells).forEach((cubeNumber, cubeCells) -> {
            // 立方体里的键（只含立方体的维度） -> 单元格的键
            Map<String, List<String>> keys = new HashMap<>(cubeCells.size());
            Map<String, Set<String>> filter = new LinkedHashMap<>(16);
            cubeCells.forEach((cellKey, members) -> {
                // Cell keys that differ only in dimensions the cube lacks share one cube key, and
                // each of them receives the cube value.
                keys.computeIfAbsent(AdjustUtil.getKey(members), k -> new ArrayList<>(1)).add(cellKey);
                // The filter is a per-dimension union, so the read can return combinations nobody
                // asked for; the keys lookup below drops them.
                members.forEach((dim, member) -> filter.computeIfAbsent(dim, k -> new LinkedHashSet<>()).add(member));
            });
            try (BgmdOlapReader reader = BgmdShrekDao.getInstance().read(model, cubeNumber, filter, new ArrayList<>(filter.keySet()), option)) {
                while (reader.hasNext()) {
                    Object[] row = reader.next();
                    StringBuilder key = new StringBuilder();
                    // Column 0 is the value and later columns are members in filter-key order; the
                    // lookup matches only if getKey joins members with "!" in the same order.
                    for (int i = 1; i < row.length; i++) {
                        key.append(i > 1 ? "!" : "").append(row[i]);
                    }
                    // Null values are skipped; several matching rows for one cell key are added
                    // together.
                    if (keys.containsKey(key.toString()) && row[0] != null) {
                        keys.get(key.toString()).forEach(cellKey -> values.merge(cellKey, ConvertUtils.toDecimal(row[0]), BigDecimal::add));
                    }
                }
            }
        });
        return values;
    }

    /**
     * 把各分录的值增量写入分录单元格（审计线索取 auditTrail）
     */
    private void writeCells(AdjustBill adjustBill, String auditTrail, Map<AdjustBillDetail, BigDecimal> values) {
        // An empty map returns before a cache lookup or writer is created.
        if (values.isEmpty()) {
            return;
        }
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(adjustBill.getModel().getId());
        Map<AdjustBillDetail, Map<String, String>> cells = new LinkedHashMap<>(values.size());
        values.keySet().forEach(detail -> cells.put(detail, AdjustUtil.getRowMembers(helper, adjustBill, detail, auditTrail)));
        Long bizModelId = adjustBill.getBizModel() == null ? null : adjustBill.getBizModel().getId();
        // Increment mode adds each value to the stored cell amount instead of replacing it.
        OlapWriteOption option = new OlapWriteOption().setIncrement(true);
        BudgetCube.group(helper, cells).forEach((cubeNumber, cubeCells) -> {
            // The dimension list comes from the first cell in the cube, so every cell in one cube
            // must have the same dimensions in the same order.
            List<String> dims = new ArrayList<>(cubeCells.values().iterator().next().keySet());
            try (BgmdOlapWriter writer = BgmdShrekDao.getInstance().save(helper, cubeNumber, dims, null, option)) {
                cubeCells.forEach((detail, members) -> writer.addValue(new BGCell(members, values.get(detail)), bizModelId));
            }
        });
    }
}
