/*
 * Reads, deletes and checks rows of the member reference table. Each row says that a resource of
 * some type references a member of a dimension in a model, optionally tied to a business model and
 * a view. One shared instance from get() serves all callers and keeps no state between calls.
 * Queries are built with SqlBuilder and run on the epm route. filter can widen members to their
 * ancestors through the model cache. checkQuoteResult resolves the members through the cache,
 * queries their references and builds the message.
 */
package kd.epm.eb.business.quote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;

/**
 * 成员引用的查询、筛选、删除与检查（成员引用表 t_eb_memberquote，由 QuoteSave 写入）。
 * resource 为 MemberQuoteResourceEnum 的 index；资源 ID 即引用方（业务规则、报表模板、视图、调整单...）的 ID。
 */
public class MemberQuote {

    private static final MemberQuote instance = new MemberQuote();

    private static final String TABLE = "t_eb_memberquote";

    public static MemberQuote get() {
        return instance;
    }

    /**
     * 删除某类资源的全部引用；有引用被删除时为 true。
     */
    public boolean delete(int resource, Collection<Long> sourceIds) {
        if (sourceIds == null || sourceIds.isEmpty()) {
            return false;
        }
        // The delete ignores model and dimension and removes every row of this type for these
        // resource IDs. QuoteSave uses it to clear a resource's old references before inserting
        // new ones.
        SqlBuilder sql = new SqlBuilder().append("delete from " + TABLE + " where fresourcetype = ? and", resource)
                .appendIn("fresourceid", sourceIds.toArray());
        int[] counts = DB.executeBatch(BgBaseConstant.epm, sql.getSql(), Collections.singletonList(sql.getParams()));
        // Only one parameter set is sent, so the first count is the number of rows deleted. Zero,
        // or no count at all, gives false.
        return counts.length > 0 && counts[0] > 0;
    }

    /**
     * 引用了所给成员之一的该类资源。
     */
    public Set<Long> queryQuote(Long modelId, Long dimensionId, Set<Long> memberIds, int resource) {
        if (memberIds == null || memberIds.isEmpty()) {
            return new HashSet<>();
        }
        SqlBuilder sql = new SqlBuilder().append("select distinct fresourceid from " + TABLE
                + " where fmodelid = ? and fdimensionid = ? and fresourcetype = ? and", modelId, dimensionId, resource)
                .appendIn("fmemberid", memberIds.toArray());
        return queryIds(sql);
    }

    /**
     * 引用了所给成员之一的数据类资源（MemberQuoteResourceEnum.isData）；给了视图时只看在该视图中的引用。
     */
    public Set<Long> queryDataQuote(Long modelId, Long dimensionId, Long viewId, Set<Long> memberIds) {
        if (memberIds == null || memberIds.isEmpty()) {
            return new HashSet<>();
        }
        // Gathers the index of every type marked as data, so one query covers all data types.
        List<Object> dataTypes = new ArrayList<>(2);
        for (MemberQuoteResourceEnum resource : MemberQuoteResourceEnum.values()) {
            if (resource.isData()) {
                dataTypes.add(resource.getIndex());
            }
        }
        SqlBuilder sql = new SqlBuilder().append("select distinct fresourceid from " + TABLE
                + " where fmodelid = ? and fdimensionid = ? and", modelId, dimensionId)
                .appendIn("fmemberid", memberIds.toArray()).append(" and").appendIn("fresourcetype", dataTypes.toArray());
        // A null or non-positive view ID leaves the view unrestricted.
        if (viewId != null && viewId > 0) {
            sql.append(" and fviewid = ?", viewId);
        }
        return queryIds(sql);
    }

    /**
     * 所给资源中，在业务模型下所引用的成员与某个成员组合（维度 ID -> 成员 ID）相符的资源。
     * 相符：组合与资源的引用至少有一个共同维度，且每个共同维度上组合的成员是资源引用的成员之一。
     * 资源引用的变量（variableMap 的键：变量 ID -> 变量当前的成员 ID）按变量的成员比较。
     */
    public Set<Long> filterQuote(Long modelId, Long busModelId, Set<Long> resourceIds, Map<Long, Long> variableMap, List<Map<Long, Long>> members) {
        return filter(modelId, busModelId, resourceIds, variableMap, members, false);
    }

    /**
     * 同 filterQuote，但资源引用一个成员也就引用了它在业务模型所用视图中的全部下级：组合的成员是引用成员本身或其下级即相符。
     */
    public Set<Long> filterQuoteNew(Long modelId, Long busModelId, Set<Long> resourceIds, Map<Long, Long> variableMap, List<Map<Long, Long>> members) {
        return filter(modelId, busModelId, resourceIds, variableMap, members, true);
    }

    private Set<Long> filter(Long modelId, Long busModelId, Set<Long> resourceIds, Map<Long, Long> variableMap,
                             List<Map<Long, Long>> members, boolean withChildren) {
        Set<Long> result = new LinkedHashSet<>();
        // An empty resource set or an empty list of combinations returns an empty result without
        // querying.
        if (resourceIds == null || resourceIds.isEmpty() || members == null || members.isEmpty()) {
            return result;
        }
        SqlBuilder sql = new SqlBuilder().append("select fresourceid, fdimensionid, fmemberid from " + TABLE
                + " where fmodelid = ? and fbizrangeid = ? and", modelId, busModelId).appendIn("fresourceid", resourceIds.toArray());
        // 资源 -> 维度 -> 引用的成员
        Map<Long, Map<Long, Set<Long>>> quotes = new LinkedHashMap<>(resourceIds.size());
        // A member ID is replaced when it is a key of variableMap with a non-null value. A
        // resource that references a variable is then compared by the member that variable
        // currently holds.
        DB.query(BgBaseConstant.epm, sql.getSql(), sql.getParams(), rs -> {
            while (rs.next()) {
                Long memberId = rs.getLong(3);
                if (variableMap != null && variableMap.get(memberId) != null) {
                    memberId = variableMap.get(memberId);
                }
                quotes.computeIfAbsent(rs.getLong(1), k -> new HashMap<>(8))
                        .computeIfAbsent(rs.getLong(2), k -> new HashSet<>(8)).add(memberId);
            }
            return null;
        });
        // The model cache is loaded only in the children mode. A null helper makes match compare
        // members directly.
        IModelCacheHelper helper = withChildren ? ModelCacheContext.getOrCreate(modelId) : null;
        // 维度 -> 成员 -> 成员本身及其上级
        Map<Long, Map<Long, Set<Long>>> ancestors = new HashMap<>(8);
        // The ancestors map is shared across all resources and combinations, so each dimension
        // member's ancestor set is built at most once per call. A resource is kept as soon as one
        // combination matches. A resource with no rows under this business model never enters
        // quotes and is never returned.
        for (Map.Entry<Long, Map<Long, Set<Long>>> resource : quotes.entrySet()) {
            for (Map<Long, Long> combination : members) {
                if (match(resource.getValue(), combination, helper, busModelId, ancestors)) {
                    result.add(resource.getKey());
                    break;
                }
            }
        }
        return result;
    }

    private boolean match(Map<Long, Set<Long>> quoted, Map<Long, Long> combination, IModelCacheHelper helper, Long busModelId,
                          Map<Long, Map<Long, Set<Long>>> ancestors) {
        // Counts the combination's dimensions that the resource also references. A dimension the
        // resource does not reference, or a null member, is skipped rather than failing. Example:
        // combination {D1: m5, D2: m7} against references {D1: {m5}, D3: {m9}} shares only D1, and
        // m5 is referenced, so it matches.
        int common = 0;
        for (Map.Entry<Long, Long> member : combination.entrySet()) {
            Set<Long> quotedMembers = quoted.get(member.getKey());
            if (quotedMembers == null || member.getValue() == null) {
                continue;
            }
            common++;
            // In the children mode the combination member is widened to itself plus its ancestors.
            // So if m5 sits under m2 and the resource references m2, the sets intersect and m5
            // counts as covered.
            Set<Long> ids = helper == null ? Collections.singleton(member.getValue())
                    : ancestors.computeIfAbsent(member.getKey(), k -> new HashMap<>(16))
                    .computeIfAbsent(member.getValue(), k -> getSelfAndParents(helper, busModelId, member.getKey(), k));
            if (Collections.disjoint(ids, quotedMembers)) {
                return false;
            }
        }
        // Needing at least one common dimension stops a combination with no shared dimension from
        // matching by default.
        return common > 0;
    }

    /**
     * 成员本身及其在业务模型所用视图（没有时为维度本身）中的全部上级的 ID。
     */
    private Set<Long> getSelfAndParents(IModelCacheHelper helper, Long busModelId, Long dimensionId, Long memberId) {
        Set<Long> ids = new HashSet<>(8);
        ids.add(memberId);
        Dimension dimension = helper.getDimension(dimensionId);
        // A dimension missing from the cache falls back to the member alone.
        if (dimension == null) {
            return ids;
        }
        Long viewId = helper.getViewByBusModelAndDimNumber(busModelId, dimension.getNumber());
        Member member = helper.getMember(dimension.getNumber(), viewId, memberId);
        // A member not found in that view returns only its own ID.
        if (member != null) {
            for (Member parent : helper.getParents(viewId, member, true)) {
                ids.add(parent.getId());
            }
        }
        return ids;
    }

    /**
     * 资源的引用：体系 ID -> 维度编码 -> 成员 ID。
     */
    public Map<Long, Map<String, Set<Long>>> queryQuote(Long resourceId) {
        Map<Long, Map<String, Set<Long>>> result = new LinkedHashMap<>(2);
        // The query is not limited by resource type, so rows of every type that share this
        // resource ID are merged into one result. Rows are read in fid order and grouped in that
        // order.
        List<Long[]> rows = DB.query(BgBaseConstant.epm, "select fmodelid, fdimensionid, fmemberid from " + TABLE
                + " where fresourceid = ? order by fid", new Object[]{resourceId}, rs -> {
            List<Long[]> list = new ArrayList<>();
            while (rs.next()) {
                list.add(new Long[]{rs.getLong(1), rs.getLong(2), rs.getLong(3)});
            }
            return list;
        });
        for (Long[] row : rows) {
            Dimension dimension = ModelCacheContext.getOrCreate(row[0]).getDimension(row[1]);
            // A dimension missing from the cache is keyed by its ID as text, so its references are
            // still returned.
            String dimNumber = dimension != null ? dimension.getNumber() : String.valueOf(row[1]);
            result.computeIfAbsent(row[0], k -> new LinkedHashMap<>(8))
                    .computeIfAbsent(dimNumber, k -> new LinkedHashSet<>(8)).add(row[2]);
        }
        return result;
    }

    /**
     * 报表模板的引用：模板 ID -> 维度 ID -> 每个引用的 [成员 ID, 视图 ID]。
     */
    public Map<Long, Map<Long, List<Object[]>>> queryTemplateQuote(Set<Long> resourceIdSet) {
        Map<Long, Map<Long, List<Object[]>>> result = new LinkedHashMap<>(8);
        if (resourceIdSet == null || resourceIdSet.isEmpty()) {
            return result;
        }
        SqlBuilder sql = new SqlBuilder().append("select fresourceid, fdimensionid, fmemberid, fviewid from " + TABLE
                + " where fresourcetype = ? and", MemberQuoteResourceEnum.Template.getIndex())
                .appendIn("fresourceid", resourceIdSet.toArray()).append(" order by fid");
        DB.query(BgBaseConstant.epm, sql.getSql(), sql.getParams(), rs -> {
            while (rs.next()) {
                // Each reference is kept as a [member ID, view ID] pair in fid order, and
                // duplicates are not removed.
                result.computeIfAbsent(rs.getLong(1), k -> new LinkedHashMap<>(8))
                        .computeIfAbsent(rs.getLong(2), k -> new ArrayList<>(8))
                        .add(new Object[]{rs.getLong(3), rs.getLong(4)});
            }
            return null;
        });
        return result;
    }

    /**
     * 清除成员的全部引用（成员被删除后）。
     */
    public void clearQuote(Long modelId, Long dimensionId, Long... memberIds) {
        if (memberIds == null || memberIds.length == 0) {
            return;
        }
        // Rows of every resource type and every view are removed for these members within the
        // model and dimension.
        SqlBuilder sql = new SqlBuilder().append("delete from " + TABLE + " where fmodelid = ? and fdimensionid = ? and",
                modelId, dimensionId).appendIn("fmemberid", memberIds);
        DB.execute(BgBaseConstant.epm, sql);
    }

    /**
     * 检查成员是否被引用。视图成员行 ID 先在视图中换成维度成员；检查下级时连同成员（在视图中或维度中）的全部下级；
     * 只看当前视图时只看在该视图中的引用；视图对自身成员的引用不算。有引用时提示被引用的成员与引用它们的资源类型。
     */
    public QuoteCheckResult checkQuoteResult(CheckQuote check) {
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(check.getModelId());
        Dimension dimension = helper.getDimension(check.getDimensionId());
        Long viewId = check.getViewId();
        // A view is looked up only when the dimension is cached and the check names a positive
        // view ID.
        View view = dimension != null && viewId > 0 ? dimension.getView(viewId) : null;
        // 维度成员 ID -> 成员（缓存中没有时为 null）
        Map<Long, Member> members = new LinkedHashMap<>(16);
        for (Long id : check.getMemberIds()) {
            Member member;
            // View member row IDs are translated to dimension members through the view. An ID that
            // cannot be translated is dropped, and all IDs are dropped when no view resolves.
            if (check.getMemberType() == MemberTypeEnum.ViewMember) {
                member = view != null ? view.getMemberByVid(id) : null;
                if (member == null) {
                    continue;
                }
            } else {
                // A dimension member ID is looked up in the view if there is one, otherwise in the
                // dimension. An ID that is not found is still checked under its own ID, with a
                // null member.
                member = dimension == null ? null : view != null ? view.getMember(id) : dimension.getMember(id);
            }
            // Keys are dimension member IDs, so a member listed twice, or also reached as
            // another's child, is checked once. putIfAbsent keeps the first entry.
            members.put(member != null ? member.getId() : id, member);
            // Only members found in the cache can bring in children.
            if (check.isCheckChild() && member != null) {
                for (Member child : member.getAllMembers()) {
                    members.putIfAbsent(child.getId(), child);
                }
            }
        }
        Set<MemberQuoteResourceEnum> resources = check.getCheckResources();
        // When no members are left or every resource type is switched off, the result is "not
        // referenced" without running a query.
        if (members.isEmpty() || resources.isEmpty()) {
            return new QuoteCheckResult(false, "");
        }
        List<Object> types = new ArrayList<>(resources.size());
        resources.forEach(resource -> types.add(resource.getIndex()));
        SqlBuilder sql = new SqlBuilder().append("select fmemberid, fresourcetype, fresourceid from " + TABLE
                + " where fmodelid = ? and fdimensionid = ? and", check.getModelId(), check.getDimensionId())
                .appendIn("fmemberid", members.keySet().toArray()).append(" and").appendIn("fresourcetype", types.toArray());
        // onlyCurrView has no effect when the check has no positive view.
        if (check.isOnlyCurrView() && viewId > 0) {
            sql.append(" and fviewid = ?", viewId);
        }
        Set<Long> quotedMembers = new LinkedHashSet<>();
        Set<MemberQuoteResourceEnum> quotedBy = EnumSet.noneOf(MemberQuoteResourceEnum.class);
        DB.query(BgBaseConstant.epm, sql.getSql(), sql.getParams(), rs -> {
            while (rs.next()) {
                MemberQuoteResourceEnum resource = MemberQuoteResourceEnum.getByIndex(rs.getInt(2));
                // A view-member row is skipped when its resource ID equals the checked view ID.
                // With view 0, only a row whose resource ID is 0 is skipped.
                if (resource == MemberQuoteResourceEnum.ViewMember && viewId.equals(rs.getLong(3))) {
                    continue;
                }
                quotedMembers.add(rs.getLong(1));
                quotedBy.add(resource);
            }
            return null;
        });
        if (quotedMembers.isEmpty()) {
            return new QuoteCheckResult(false, "");
        }
        List<String> numbers = new ArrayList<>(quotedMembers.size());
        // Walks the checked members rather than the query rows, so the numbers follow the checked
        // order. A member missing from the cache is shown by its ID. Numbers and type names are
        // each joined with the 、 separator.
        for (Long memberId : members.keySet()) {
            if (quotedMembers.contains(memberId)) {
                Member member = members.get(memberId);
                numbers.add(member != null ? member.getNumber() : String.valueOf(memberId));
            }
        }
        List<String> names = new ArrayList<>(quotedBy.size());
        quotedBy.forEach(resource -> names.add(resource.getName()));
        return new QuoteCheckResult(true, String.format(ResManager.loadKDString("成员“%1$s”已被%2$s引用，不能修改或删除。",
                "MemberQuote_0", "epm-eb-mservice"), String.join("、", numbers), String.join("、", names)));
    }

    private Set<Long> queryIds(SqlBuilder sql) {
        // Collects the first column of each row, keeping order and dropping repeats.
        return DB.query(BgBaseConstant.epm, sql.getSql(), sql.getParams(), rs -> {
            Set<Long> ids = new LinkedHashSet<>();
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
            return ids;
        });
    }
}
