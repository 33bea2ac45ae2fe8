/*
 * Saves edits to existing members of one dimension in two phases. execute first loads the tree
 * rows of every referenced number once and validates each input row against them. Only if no row
 * has an error does it open a transaction that applies field, parent, aggregation and property
 * changes row by row, and then applies disable flags in a second pass. The TreeRow objects in refs
 * are shared by both phases and are changed by move, so later rows see earlier moves. Every tree
 * read goes through queryRowList, which uses the view table when a view id is set and the member
 * table otherwise.
 */
package kd.epm.eb.olap.service.view.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DBServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dimension.DimensionUtils;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyUtils;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.NameCheckUtils;
import kd.epm.eb.common.utils.NumberCheckUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.olap.service.view.bean.vo.IMemberVO;
import kd.epm.eb.olap.service.view.bean.vo.MemberExcelVO;
import kd.epm.eb.olap.service.view.context.MemberOperEnum;
import kd.epm.eb.olap.service.view.context.SaveMemberContext;
import kd.epm.eb.olap.service.view.valid.ValidResult;

/**
 * 维度成员的批量保存（导入、开放接口）：先逐行校验，有一行不通过则什么都不保存（错误按行号记入校验结果）；
 * 全部通过后在一个事务中保存。禁用/启用在最后处理，不能禁用的成员记入 getDisableValid，其余照常保存。
 * <p>
 * 成员的名称、简称、说明、禁用属于成员本身：写成员表，名称、简称、禁用也写到引用该成员的所有视图行。
 * 上级成员与汇总方式属于所在的树：有视图时为该视图的成员行（t_eb_viewmember），否则为成员表。
 * </p>
 */
public class MemberExcelImportHandler {

    private static final String VIEW_TABLE = "t_eb_viewmember";

    private final SaveMemberContext ctx;
    /**
     * Starts empty. If setRefNumbers is not called before execute, no rows are found and every
     * member is reported as not existing.
     */
    private Set<String> refNumbers = Collections.emptySet();
    /**
     * Collects the numbers whose changes were written, in save order. Both sets are emptied if the
     * transaction fails.
     */
    private final Set<String> saveMemberNumbers = new LinkedHashSet<>(16);
    private final Set<String> disableMemberNumbers = new LinkedHashSet<>(16);
    /**
     * Collects disable and enable errors keyed by row index. Unlike validation errors, they
     * neither stop the batch nor roll it back.
     */
    private final ValidResult<String> disableValid = new ValidResult<>();

    /** 所保存的树中的一行：视图成员行，或没有视图时的成员行 */
    private static class TreeRow {
        /**
         * id is the row's key in the tree table, and memberId is the member table key. Without a
         * view, both are read from the same fid column.
         */
        long id;
        long memberId;
        String number;
        /**
         * Reads as 0 when the column is null, and saveDisable treats 0 as the root.
         */
        long parentId;
        int level;
        /**
         * Holds the member numbers from the top down, joined by "!".
         */
        String longNumber;
    }

    public MemberExcelImportHandler(SaveMemberContext ctx) {
        this.ctx = ctx;
    }

    /**
     * 保存要用到的成员编码：各行成员、指定的上级成员与其原上级成员（以及维度编码，即根成员）
     */
    public void setRefNumbers(Set<String> refNumbers) {
        this.refNumbers = refNumbers;
    }

    public Set<String> getSaveMemberNumbers() {
        return saveMemberNumbers;
    }

    public Set<String> getDisableMemberNumbers() {
        return disableMemberNumbers;
    }

    public ValidResult<String> getDisableValid() {
        return disableValid;
    }

    private boolean hasView() {
        return IDUtils.isNotNull(ctx.getViewId());
    }

    private String treeTable() {
        return hasView() ? VIEW_TABLE : ctx.getMemberTable();
    }

    private Long getModelId() {
        return ctx.getModelCache().getModelobj().getId();
    }

    private Long getDimensionId() {
        return ctx.getModelCache().getDimension(ctx.getDimNumber()).getId();
    }

    /** 科目维度的数据集；其余维度（及预算体系的 0）为 null */
    private Long getDatasetId() {
        return SysDimensionEnum.Account.getNumber().equals(ctx.getDimNumber()) && IDUtils.isNotNull(ctx.getDatasetId()) ? ctx.getDatasetId() : null;
    }

    public void execute(List<IMemberVO> members, ValidResult<String> valid) {
        if (ctx.getOperationType() != MemberOperEnum.UPDATE) {
            throw new KDBizException(ResManager.loadKDString("成员保存只支持修改已有成员。", "MemberExcelImportHandler_0", "epm-eb-mservice"));
        }
        // All referenced numbers are loaded in a single query. A row number or parent number that
        // is not in refNumbers is reported as not existing.
        Map<String, TreeRow> refs = queryRows("fnumber", refNumbers.toArray());
        // A null result turns off the permission check in validate.
        Set<String> permNumbers = DimMembPermHelper.getPermMembNumbers(ctx.getPermissionUserId(), ctx.getDimNumber(), getModelId(), 0L,
                ctx.getViewId(), DimMembPermType.MANAGER, true);
        // The cache is loaded only when the member entity has custom properties. When it is null,
        // any property column is reported as unknown, so save can use the cache without a null
        // check.
        MemberPropCache propCache = CustomPropertyUtils.hasCustomProperty(ctx.getMemberModel()) ? MemberPropCacheService.getOrCreate(getModelId()) : null;
        for (IMemberVO member : members) {
            MemberExcelVO vo = (MemberExcelVO) member;
            // Every row is validated, so one call reports all failing rows rather than only the
            // first.
            for (String error : validate(vo, refs, permNumbers, propCache)) {
                valid.addError(String.valueOf(vo.getRowIndex()), error);
            }
        }
        // One bad row blocks the whole batch, and nothing is written.
        if (!valid.isOk()) {
            return;
        }
        // All field and parent changes finish before any disable change. That way the root check
        // in saveDisable sees parent ids after the moves.
        try (TXHandle tx = TX.required("saveMembers")) {
            try {
                for (IMemberVO member : members) {
                    MemberExcelVO vo = (MemberExcelVO) member;
                    save(vo, refs.get(vo.getNumber()), refs, propCache);
                }
                for (IMemberVO member : members) {
                    saveDisable((MemberExcelVO) member, refs.get(member.getNumber()));
                }
            } catch (Throwable ex) {
                // Any failure, including the cycle recheck in save, rolls back everything and
                // clears both number sets. Callers therefore report no member as saved.
                tx.markRollback();
                saveMemberNumbers.clear();
                disableMemberNumbers.clear();
                throw ex;
            }
        }
    }

    private List<String> validate(MemberExcelVO vo, Map<String, TreeRow> refs, Set<String> permNumbers, MemberPropCache propCache) {
        List<String> errors = new ArrayList<>(2);
        TreeRow row = refs.get(vo.getNumber());
        // An unknown member ends the checks for its row, because every later check needs its tree
        // row.
        if (row == null) {
            errors.add(ResManager.loadResFormat("维度成员“%1”不存在。", "MemberExcelImportHandler_1", "epm-eb-mservice", vo.getNumber()));
            return errors;
        }
        if (permNumbers != null && !permNumbers.contains(vo.getNumber())) {
            errors.add(ResManager.loadResFormat("没有维度成员“%1”的管理权限。", "MemberExcelImportHandler_2", "epm-eb-mservice", vo.getNumber()));
            return errors;
        }
        // A KDBizException from the rule check or the uniqueness check becomes this row's error
        // instead of aborting the run.
        if (vo.getName() != null) {
            try {
                NumberCheckUtils.checkNameRule(vo.getName());
                String exist = NameCheckUtils.getCheckViewExistNameBooleanMessageString(ctx.getModelCache(), getDimensionId(), ctx.getViewId(),
                        row.memberId, vo.getName(), getDatasetId());
                if (StringUtils.isNotEmpty(exist)) {
                    errors.add(exist);
                }
            } catch (KDBizException ex) {
                errors.add(ex.getMessage());
            }
        }
        if (vo.getSimpleName() != null && !DimensionUtils.hasSimpleName(ctx.getMemberModel())) {
            errors.add(ResManager.loadResFormat("维度“%1”的成员没有简称。", "MemberExcelImportHandler_3", "epm-eb-mservice", ctx.getDimNumber()));
        }
        // transAggoprt has already mapped known signs and names. Anything still unknown here is
        // exactly what the caller gave, so "x" yields this error.
        if (vo.getAggoprt() != null && AggOprtEnum.getAggOprtEnumBySign(vo.getAggoprt()) == null) {
            errors.add(ResManager.loadResFormat("汇总方式“%1”不正确。", "MemberExcelImportHandler_4", "epm-eb-mservice", vo.getAggoprt()));
        }
        if (StringUtils.isNotEmpty(vo.getParentNumber())) {
            TreeRow parent = refs.get(vo.getParentNumber());
            if (parent == null) {
                errors.add(ResManager.loadResFormat("父成员“%1”不存在。", "MemberExcelImportHandler_5", "epm-eb-mservice", vo.getParentNumber()));
            } else if (parent.id != row.parentId && (parent.id == row.id || queryDescendants(row).containsKey(parent.id))) {
                errors.add(ResManager.loadResFormat("维度成员“%1”不能移到自己或其下级成员“%2”之下。", "MemberExcelImportHandler_6", "epm-eb-mservice",
                        vo.getNumber(), vo.getParentNumber()));
            }
        }
        // An empty value passes here, and save later clears the property. A non-empty value must
        // exist for this dimension and property.
        for (Map.Entry<String, String> prop : vo.getPropValues().entrySet()) {
            CustomProperty property = propCache == null ? null : propCache.getProperty(ctx.getDimNumber(), prop.getKey());
            if (property == null) {
                errors.add(ResManager.loadResFormat("自定义属性“%1”不存在。", "MemberExcelImportHandler_7", "epm-eb-mservice", prop.getKey()));
            } else if (StringUtils.isNotEmpty(prop.getValue()) && propCache.getPropertyValue(ctx.getDimNumber(), prop.getKey(), prop.getValue()) == null) {
                errors.add(ResManager.loadResFormat("自定义属性“%1”没有属性值“%2”。", "MemberExcelImportHandler_8", "epm-eb-mservice",
                        prop.getKey(), prop.getValue()));
            }
        }
        return errors;
    }

    private void save(MemberExcelVO vo, TreeRow row, Map<String, TreeRow> refs, MemberPropCache propCache) {
        Long dimensionId = getDimensionId();
        if (vo.getName() != null) {
            // The name and simple name also go to every view row of the member, while the
            // description goes only to the member table.
            updateMember("fname", vo.getName(), row.memberId, true);
        }
        if (vo.getSimpleName() != null) {
            updateMember("fsimplename", vo.getSimpleName(), row.memberId, true);
        }
        if (vo.getDescription() != null) {
            updateMember("fdescription", vo.getDescription(), row.memberId, false);
        }
        if (vo.getAggoprt() != null) {
            // Aggregation belongs to the tree, so it is written to the view row when a view is
            // set. The update is keyed by the tree row id.
            DB.execute(BgBaseConstant.epm, "update " + treeTable() + " set faggoprt = ? where fid = ?", new Object[]{vo.getAggoprt(), row.id});
        }
        // This compares against row.parentId, which an earlier move in the same batch may have
        // changed.
        if (StringUtils.isNotEmpty(vo.getParentNumber()) && refs.get(vo.getParentNumber()).id != row.parentId) {
            long parentId = refs.get(vo.getParentNumber()).id;
            // The test is repeated because earlier rows in this batch may have moved members since
            // validation. Throwing here rolls back the whole batch.
            if (parentId == row.id || queryDescendants(row).containsKey(parentId)) {
                throw new KDBizException(ResManager.loadResFormat("维度成员“%1”不能移到自己或其下级成员“%2”之下。", "MemberExcelImportHandler_6", "epm-eb-mservice",
                        vo.getNumber(), vo.getParentNumber()));
            }
            move(row, parentId);
        }
        // propCache is non-null here because validation rejects property columns when it is null.
        // Each property is deleted and then re-inserted only if the value is non-empty, so an
        // empty value leaves the member with no value for it.
        for (Map.Entry<String, String> prop : vo.getPropValues().entrySet()) {
            CustomProperty property = propCache.getProperty(ctx.getDimNumber(), prop.getKey());
            DB.execute(BgBaseConstant.epm, "delete from t_eb_custompropertyrel where fmodelid = ? and fdimensionid = ? and fmemberid = ? and fpropertyid = ?",
                    new Object[]{getModelId(), dimensionId, row.memberId, property.getId()});
            if (StringUtils.isNotEmpty(prop.getValue())) {
                CustomPropertyValue value = propCache.getPropertyValue(ctx.getDimNumber(), prop.getKey(), prop.getValue());
                DB.execute(BgBaseConstant.epm, "insert into t_eb_custompropertyrel (fid, fmodelid, fdimensionid, fmemberid, fpropertyid, fpropertyvalueid) values (?, ?, ?, ?, ?, ?)",
                        new Object[]{DBServiceHelper.genGlobalLongId(), getModelId(), dimensionId, row.memberId, property.getId(), value.getId()});
            }
        }
        saveMemberNumbers.add(vo.getNumber());
    }

    /**
     * 禁用（"1"）或启用（"0"）成员：维度须能禁用（DimensionUtils.hasDisable），根成员不能禁用
     */
    private void saveDisable(MemberExcelVO vo, TreeRow row) {
        if (vo.getDisable() == null) {
            return;
        }
        String key = String.valueOf(vo.getRowIndex());
        // Any value other than "1", such as "0", means enable.
        boolean disable = "1".equals(vo.getDisable());
        if (!DimensionUtils.hasDisable(ctx.getMemberModel())) {
            disableValid.addError(key, ResManager.loadResFormat("维度“%1”的成员不能禁用或启用。", "MemberExcelImportHandler_9", "epm-eb-mservice", ctx.getDimNumber()));
        } else if (disable && row.parentId == 0L) {
            disableValid.addError(key, ResManager.loadResFormat("根成员“%1”不能禁用。", "MemberExcelImportHandler_10", "epm-eb-mservice", vo.getNumber()));
        } else {
            // The change goes to the member table and to every view row of the member.
            updateMember("fdisable", disable, row.memberId, true);
            disableMemberNumbers.add(vo.getNumber());
        }
    }

    /**
     * 改成员表中成员的一列；withViews 时同时改引用该成员的所有视图行
     */
    private void updateMember(String column, Object value, long memberId, boolean withViews) {
        DB.execute(BgBaseConstant.epm, "update " + ctx.getMemberTable() + " set " + column + " = ? where fid = ?", new Object[]{value, memberId});
        if (withViews) {
            // This updates the member's rows in every view of this dimension, not only in ctx's
            // view.
            DB.execute(BgBaseConstant.epm, "update " + VIEW_TABLE + " set " + column + " = ? where fdimensionid = ? and fmemberid = ?",
                    new Object[]{value, getDimensionId(), memberId});
        }
    }

    /**
     * 把成员移到新的上级成员之下（排在最后）：成员及其下级的级次与长编码随之改变，新旧上级的明细标识也随之改变
     */
    private void move(TreeRow row, long parentId) {
        String table = treeTable();
        // The new parent is read fresh so that its level and long number are current.
        TreeRow parent = queryRows("fid", new Object[]{parentId}).values().iterator().next();
        long oldParentId = row.parentId;
        // Descendants come back parent-first, so when the loop reaches a child, its parent already
        // holds its new level and long number.
        Map<Long, TreeRow> descendants = queryDescendants(row);
        row.parentId = parent.id;
        Map<Long, TreeRow> moved = new LinkedHashMap<>(descendants.size() + 1);
        moved.put(row.id, row);
        moved.putAll(descendants);
        List<Object[]> params = new ArrayList<>(moved.size());
        // Example: the parent is at level 2 with long number A!C. Moving B gives B level 3 and
        // A!C!B, and B's child D gets level 4 and A!C!B!D. An empty parent long number makes the
        // child's long number its own number alone.
        for (TreeRow r : moved.values()) {
            TreeRow p = r == row ? parent : moved.get(r.parentId);
            r.level = p.level + 1;
            r.longNumber = StringUtils.isEmpty(p.longNumber) ? r.number : p.longNumber + "!" + r.number;
            params.add(new Object[]{r.level, r.longNumber, r.id});
        }
        DB.executeBatch(BgBaseConstant.epm, "update " + table + " set flevel = ?, flongnumber = ? where fid = ?", params);
        int seq = 0;
        // The maximum is read before the row is reparented, so it covers only existing children.
        // With no children it is null, giving seq 0 and fdseq 1, which places the row last.
        try (DataSet ds = DB.queryDataSet("queryMaxSeq", BgBaseConstant.epm, "select max(fdseq) from " + table + " where fparentid = ?", new Object[]{parent.id})) {
            if (ds != null && ds.hasNext()) {
                Long max = ds.next().getLong(0);
                seq = max == null ? 0 : max.intValue();
            }
        }
        DB.execute(BgBaseConstant.epm, "update " + table + " set fparentid = ?, fdseq = ? where fid = ?", new Object[]{parent.id, seq + 1, row.id});
        // The new parent now has a child, so it is marked as not a leaf.
        DB.execute(BgBaseConstant.epm, "update " + table + " set fisleaf = ? where fid = ?", new Object[]{false, parent.id});
        // This runs after the reparent update, so the old parent is marked a leaf exactly when no
        // row still points to it.
        DB.execute(BgBaseConstant.epm, "update " + table + " set fisleaf = ? where fid = ?",
                new Object[]{queryRows("fparentid", new Object[]{oldParentId}).isEmpty(), oldParentId});
    }

    /**
     * 成员的全部下级，按层次顺序（上级在前）
     */
    private Map<Long, TreeRow> queryDescendants(TreeRow row) {
        Map<Long, TreeRow> descendants = new LinkedHashMap<>(16);
        List<Object> parentIds = Collections.singletonList(row.id);
        // The search is breadth-first by fparentid, with one query per level. The row itself and
        // ids already seen are skipped, so a cycle in the data cannot loop forever.
        while (!parentIds.isEmpty()) {
            List<Object> next = new ArrayList<>(16);
            for (TreeRow child : queryRowList("fparentid", parentIds.toArray())) {
                if (child.id != row.id && descendants.putIfAbsent(child.id, child) == null) {
                    next.add(child.id);
                }
            }
            parentIds = next;
        }
        return descendants;
    }

    /**
     * 所保存的树中 field 取 values 之一的行，按编码
     */
    private Map<String, TreeRow> queryRows(String field, Object[] values) {
        Map<String, TreeRow> rows = new HashMap<>(16);
        for (TreeRow row : queryRowList(field, values)) {
            // Rows are keyed by number, so if two rows share a number, the later one replaces the
            // earlier.
            rows.put(row.number, row);
        }
        return rows;
    }

    private List<TreeRow> queryRowList(String field, Object[] values) {
        List<TreeRow> rows = new ArrayList<>(16);
        // With no values the method returns an empty list without running a query.
        if (values.length == 0) {
            return rows;
        }
        boolean view = hasView();
        Long datasetId = getDatasetId();
        SqlBuilder sql = new SqlBuilder();
        if (view) {
            sql.append("select fid, fmemberid, fnumber, fparentid, flevel, flongnumber from " + VIEW_TABLE + " where fmodelid = ? and fviewid = ? and fdimensionid = ?",
                    getModelId(), ctx.getViewId(), getDimensionId());
            if (datasetId != null) {
                // 科目成员按数据集区分（根成员不属于数据集）
                sql.append(" and fmemberid in (select fid from " + ctx.getMemberTable() + " where fdatasetid = ? or fparentid = 0)", datasetId);
            }
        } else {
            // Without a view, the member's own fid serves as both id and memberId.
            sql.append("select fid, fid fmemberid, fnumber, fparentid, flevel, flongnumber from " + ctx.getMemberTable() + " where fmodelid = ? and fdimensionid = ?",
                    getModelId(), getDimensionId());
            if (datasetId != null) {
                sql.append(" and (fdatasetid = ? or fparentid = 0)", datasetId);
            }
        }
        sql.append(" and ").appendIn(field, values);
        try (DataSet ds = DB.queryDataSet("queryMemberRows", BgBaseConstant.epm, sql)) {
            if (ds != null) {
                for (Row r : ds) {
                    TreeRow row = new TreeRow();
                    row.id = r.getLong("fid");
                    row.memberId = r.getLong("fmemberid");
                    row.number = r.getString("fnumber");
                    Long parentId = r.getLong("fparentid");
                    // A null parent id and a null level both read as 0.
                    row.parentId = parentId == null ? 0L : parentId;
                    Integer level = r.getInteger("flevel");
                    row.level = level == null ? 0 : level;
                    row.longNumber = r.getString("flongnumber");
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
