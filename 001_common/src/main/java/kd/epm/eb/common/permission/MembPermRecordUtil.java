/*
 * Reads the records with one SQL join ordered by entry id and then member position. Consecutive
 * lines with the same entry id are folded into one RowRecord, with one MemberRecord per detail
 * line. The dimension filter is either a LIKE on the short-number string or an IN list of exact
 * strings, which can be widened by the referencing dimension groups. The result is then reordered
 * so that, under each dimension string, users follow the order of userIds.
 */
package kd.epm.eb.common.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.perm.MemberRecord;
import kd.epm.eb.common.cache.impl.perm.RowRecord;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.permission.enums.PermGroupEnum;

/**
 * 读取维度成员权限记录（主表 t_eb_membpermrecord，明细表 t_eb_membpermrecorddetail，见 PermConstants）。
 * 主表一行是一个使用对象（用户或用户组）在模型、业务模型、权限分组、维度组合（维度简码串）上的授权；
 * 明细一个分录（fentryid）是一条权限行，行内每个维度一行明细（fmembseq 为维度在组合中的位置），
 * 带成员（或属性值）id、视图id、行的权限值。
 */
public class MembPermRecordUtil {

    /** 明细的权限对象：成员（其他值为自定义属性值） */
    public static final String MEMBTYPE_MEMBER = "1";

    /**
     * 读取用户(组)在维度组合上的权限行
     * @param bizModelId 业务模型，null按0
     * @param dimNums 维度编码，按模型维度顺序转成简码串
     * @param userIds 用户(组)id，顺序即解析时用户(组)的顺序
     * @param refGroup true 行按各自的使用对象分组；false 全部归到 userIds 的第一个id下
     * @param containsGroup 同时读取包含这些维度的维度授权组上的记录
     * @param like 读取所有包含这些维度（按模型顺序）的维度组合上的记录
     * @return key=维度简码串，value: key=用户(组)id，value=权限行（按分录顺序）；没有记录的用户(组)不出现
     */
    public static Map<String, Map<Long, List<RowRecord>>> getUsersPermRowRecords(IModelCacheHelper modelCacheHelper, Long bizModelId, List<String> dimNums,
                                                                                  List<Long> userIds, PermGroupEnum permGroup, boolean refGroup,
                                                                                  boolean containsGroup, boolean like) {
        Map<String, Map<Long, List<RowRecord>>> result = new HashMap<>(4);
        // Null or empty users or dimensions return the empty map without touching the database.
        if (userIds == null || userIds.isEmpty() || dimNums == null || dimNums.isEmpty()) {
            return result;
        }
        Long modelId = modelCacheHelper.getModelobj().getId();
        List<String> shortNums = DimMembPermUtil.toShortNums(modelCacheHelper, dimNums);
        SqlBuilder sql = new SqlBuilder();
        // A null business model is matched as 0, and the permission group by its enum name.
        sql.append("select m.fuid, m.fdimshortnums, d.fentryid, d.fmemberid, d.fpermval, d.fmembtype, d.fviewid from "
                + PermConstants.mainTable + " m inner join " + PermConstants.detailTable + " d on d.fid = m.fid"
                + " where m.fmodelid = ? and m.fbizctrlrangeid = ? and m.fpermgroup = ?", modelId, bizModelId == null ? 0L : bizModelId, permGroup.name());
        // userIds is known to be non-empty here, so the IN list is never empty.
        sql.appendIn("and m.fuid", userIds.toArray());
        if (like) {
            // The string built with the true flag is wrapped in % on both sides, so any stored
            // combination that contains it as a substring matches.
            sql.append(" and m.fdimshortnums like ?", '%' + DimMembPermUtil.getDimShortNumsStr(shortNums, true) + '%');
        } else {
            // The LinkedHashSet drops a referencing group's string when it equals the exact one.
            Set<String> dimShortNumStrs = new LinkedHashSet<>(4);
            dimShortNumStrs.add(DimMembPermUtil.getDimShortNumsStr(shortNums, false));
            if (containsGroup) {
                List<Long> dimIds = new ArrayList<>(dimNums.size());
                // Assumes every dimension number resolves in the model cache.
                dimNums.forEach(dimNum -> dimIds.add(modelCacheHelper.getDimension(dimNum).getId()));
                dimShortNumStrs.addAll(DimMembPermUtil.getRefDimShortNums(dimIds, modelId, false));
            }
            sql.appendIn("and m.fdimshortnums", dimShortNumStrs.toArray());
        }
        // The entry-id ordering is what lets the loop below group lines: all detail lines of one
        // entry arrive together, in dimension position order.
        sql.append(" order by d.fentryid, d.fmembseq");

        // key=维度简码串，value: key=用户(组)id
        Map<String, Map<Long, List<RowRecord>>> read = DB.query(BgBaseConstant.epm, sql, rs -> {
            Map<String, Map<Long, List<RowRecord>>> rows = new HashMap<>(4);
            RowRecord row = null;
            while (rs.next()) {
                long entryId = rs.getLong("fentryid");
                // A new entry id starts a new row. Its permission value and owner are taken from
                // that entry's first detail line.
                if (row == null || row.getRowId() != entryId) {
                    row = new RowRecord();
                    row.setRowId(entryId);
                    row.setPermVal(rs.getByte("fpermval"));
                    // When refGroup is false, every row lands under the first user id, merging all
                    // users' rows into one list.
                    Long uid = refGroup ? rs.getLong("fuid") : userIds.get(0);
                    rows.computeIfAbsent(rs.getString("fdimshortnums"), key -> new HashMap<>(4))
                            .computeIfAbsent(uid, key -> new ArrayList<>(16)).add(row);
                }
                MemberRecord memberRecord = new MemberRecord();
                // fmembtype "1" marks a member; any other value marks an attribute value.
                memberRecord.setMember(MEMBTYPE_MEMBER.equals(rs.getString("fmembtype")));
                memberRecord.setId(rs.getLong("fmemberid"));
                long viewId = rs.getLong("fviewid");
                // A stored view id of 0 means no view and is kept as null.
                memberRecord.setViewId(viewId == 0L ? null : viewId);
                // The sort value is the record's position within its row: 0, 1 and 2 for a
                // three-dimension row.
                memberRecord.setSortVal(row.getMemberRecords().size());
                row.getMemberRecords().add(memberRecord);
            }
            return rows;
        });
        // 用户(组)按 userIds 的顺序排列
        read.forEach((dimShortNumStr, userRows) -> {
            // The user ids are rebuilt in userIds order. For example, userIds [5, 9] and read
            // users {9, 5} give 5 then 9, and ids with no rows are skipped.
            Map<Long, List<RowRecord>> ordered = new LinkedHashMap<>(userRows.size());
            for (Long userId : userIds) {
                // Uses remove rather than get, so a user id listed twice in userIds is placed only
                // once.
                List<RowRecord> rows = userRows.remove(userId);
                if (rows != null) {
                    ordered.put(userId, rows);
                }
            }
            result.put(dimShortNumStr, ordered);
        });
        return result;
    }
}
