/*
 * Bundle passed through multi-dimensional permission parsing. Every field is set once in the
 * constructor and exposed through getters, and the one derived flag is computed up front.
 */
package kd.epm.eb.common.permission.pojo;

import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.impl.perm.RowRecord;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.permission.DimMembPermUtil;
import kd.epm.eb.common.permission.enums.DimMembPermType;

/**
 * 多维权限记录解析的上下文：维度简码串、各用户(组)的权限行、各维度成员树、属性缓存、要解析的权限类型
 */
public class PermDataContext {

    private final String dimShortNumStr;

    private final Map<Long, List<RowRecord>> rowRecords;

    private final List<MemberTree> dimTrees;

    private final MemberPropCache memberPropCache;

    private final List<DimMembPermType> permTypes;

    private final boolean parseAllGroup;

    /**
     * Computed once from permTypes in the constructor, so later changes to that list do not update
     * it.
     */
    private final boolean hasNotDataPermType;

    /**
     * The collections are stored as passed, not copied, so callers that keep references share them
     * with this context.
     */
    public PermDataContext(String dimShortNumStr, Map<Long, List<RowRecord>> rowRecords, List<MemberTree> dimTrees,
                           MemberPropCache memberPropCache, List<DimMembPermType> permTypes, boolean parseAllGroup) {
        this.dimShortNumStr = dimShortNumStr;
        this.rowRecords = rowRecords;
        this.dimTrees = dimTrees;
        this.memberPropCache = memberPropCache;
        this.permTypes = permTypes;
        this.parseAllGroup = parseAllGroup;
        this.hasNotDataPermType = DimMembPermUtil.hasNotDataPermType(permTypes);
    }

    public String getDimShortNumStr() {
        return dimShortNumStr;
    }

    public Map<Long, List<RowRecord>> getRowRecords() {
        return rowRecords;
    }

    public List<MemberTree> getDimTrees() {
        return dimTrees;
    }

    public MemberPropCache getMemberPropCache() {
        return memberPropCache;
    }

    public List<DimMembPermType> getPermTypes() {
        return permTypes;
    }

    public boolean isParseAllGroup() {
        return parseAllGroup;
    }

    /**
     * 要解析的类型中是否有非数据（限制性）权限类型
     */
    public boolean isHasNotDataPermType() {
        return hasNotDataPermType;
    }
}
