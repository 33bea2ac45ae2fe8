/*
 * Builds the permission tree by recursing over the cached member tree, creating one node per
 * member with permSize permission slots. buildPermTree chooses the root members and the kind of
 * root. buildNode passes each member's children through DimMembPermUtil.delAccountMembByBusModel
 * before recursing into them.
 */
package kd.epm.eb.common.permission;

import java.util.List;

import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.pojo.DimMembPermTreeNode;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 成员权限树的构建
 */
public class DimMembPermTreeUtil {

    /**
     * 按维度（指定视图时按视图）的成员树建权限树，权限值全为0。只有一个根成员时它就是树根，
     * 否则树根是一个假根（成员id为0），各根成员挂在其下。数据权限下科目只保留业务模型数据集的成员。
     * @param permSize 每个节点的权限值个数
     * @return 维度不存在或没有成员时为null
     */
    public static DimMembPermTreeNode buildPermTree(int permSize, Long modelId, Long bizCtrlRangeId, String dimNum, Long viewId, PermGroupEnum permGroup) {
        Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(dimNum);
        if (dimension == null) {
            return null;
        }
        // A view id that IDUtils treats as empty uses the dimension's own roots. If getView
        // returns null, the dimension roots are used as well.
        View view = IDUtils.isNotEmptyLong(viewId) ? dimension.getView(viewId) : null;
        List<Member> roots = view != null ? view.getRootMember() : dimension.getRootMember();
        if (roots.isEmpty()) {
            return null;
        }
        // Only the data group passes the business model to the filter. For other groups null is
        // passed.
        Long busModelId = permGroup == PermGroupEnum.DATA ? bizCtrlRangeId : null;
        if (roots.size() == 1) {
            return buildNode(roots.get(0), permSize, dimNum, busModelId);
        }
        // The fake root takes the dimension number and name as its number and name.
        DimMembPermTreeNode root = new DimMembPermTreeNode(0L, dimNum, dimension.getName(), permSize);
        roots.forEach(member -> root.addChild(buildNode(member, permSize, dimNum, busModelId)));
        return root;
    }

    private static DimMembPermTreeNode buildNode(Member member, int permSize, String dimNum, Long busModelId) {
        DimMembPermTreeNode node = new DimMembPermTreeNode(member.getId(), member.getNumber(), member.getName(), permSize);
        // Filtering applies to each member's children, so the root members themselves are never
        // filtered.
        for (Member child : DimMembPermUtil.delAccountMembByBusModel(member.getChildren(), dimNum, busModelId)) {
            node.addChild(buildNode(child, permSize, dimNum, busModelId));
        }
        return node;
    }
}
