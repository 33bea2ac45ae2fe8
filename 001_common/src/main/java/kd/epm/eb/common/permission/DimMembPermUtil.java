package kd.epm.eb.common.permission;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.Pair;
import kd.epm.eb.common.applybill.Count;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.AbstractDimension;
import kd.epm.eb.common.cache.impl.AbstractTree;
import kd.epm.eb.common.cache.impl.AbstractView;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.impl.perm.ContainResult;
import kd.epm.eb.common.cache.impl.perm.MemberRecord;
import kd.epm.eb.common.cache.impl.perm.PermCheckCallBackInfo;
import kd.epm.eb.common.cache.impl.perm.PermCheckResult;
import kd.epm.eb.common.cache.impl.perm.PermMemberItem;
import kd.epm.eb.common.cache.impl.perm.RefRowRecord;
import kd.epm.eb.common.cache.impl.perm.RowRecord;
import kd.epm.eb.common.cache.impl.perm.SinglePermInfo;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.cache.threadlocal.EpmThreadLocalUtils;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.DataPermTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.membPerm.MemberItem;
import kd.epm.eb.common.permission.pojo.AccountMemberTree;
import kd.epm.eb.common.permission.pojo.DimMembPermTreeNode;
import kd.epm.eb.common.permission.pojo.MemberDKRJContext;
import kd.epm.eb.common.permission.pojo.MemberTree;
import kd.epm.eb.common.permission.pojo.PermDataContext;
import kd.epm.eb.common.permission.pojo.PermDimGroup;
import kd.epm.eb.common.permission.pojo.PermRowParseInfo;
import kd.epm.eb.common.pojo.BasedataPojo;
import kd.epm.eb.common.pojo.BooleanObj;
import kd.epm.eb.common.tree.model.DataPermTreeNode;
import kd.epm.eb.common.utils.BusinessModelServiceHelper;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.NewEbAppUtil;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 成员授权常用方法工具类
 */
public class DimMembPermUtil {

    /**
     * Permission byte written onto every node of the data-permission tree when the user has root
     * permission on the model or the dimension is not under data-permission control (see
     * getMembTreeNodeWithDataPerm).
     */
    public static final byte dataPermVal = 12;

	/**
	 * 取权限树.
	 */
    public static DimMembPermTreeNode getPermTree(Long userId, Long modelId, Long bizCtrlRangeId, String dimNum, Long viewId, PermGroupEnum permGroup) {

        // refViewIds stays null for the DATA group, where the business model and view are resolved
        // instead. Other groups read permissions across every view related to the given view.
        Map<String, Set<Long>> refViewIds = null;
        if (permGroup == PermGroupEnum.DATA) {
            // The business model is resolved first because switchViewId falls back to a view
            // chosen from that business model.
            bizCtrlRangeId = switchBizModelId(bizCtrlRangeId, dimNum, modelId);
            viewId = switchViewId(modelId, bizCtrlRangeId, dimNum, viewId);
        } else {
            refViewIds = new HashMap<>(16);
            refViewIds.put(dimNum, DimensionViewServiceHelper.getViewsByViewId(viewId));
        }

        DimMembPermTreeNode permTree = DimMembPermTreeUtil.buildPermTree(1, modelId, bizCtrlRangeId, dimNum, viewId, permGroup);
        if (permTree != null) {
            List<DimMembPermType> permTypes = DimMembPermType.getPermTypeListByGroup(permGroup);
            Map<Long, Byte> permVal = new HashMap<>(16);
            // The callback can fire more than once for the same member, for example once per user
            // or user group that holds a record on it, so the values are combined instead of
            // overwritten.
            DimMembPermHelper.readMemberPerm(modelId, bizCtrlRangeId, Sets.newHashSet(dimNum), refViewIds, userId, permTypes, false, false, null, null, permInfo -> {
                MemberItem memberItem = permInfo.getMemberGroup().get(dimNum);
                if (memberItem != null) {
                    Byte aByte = permVal.get(memberItem.getMemberId());
                    // The first result for a member is stored as delivered. Later results can only
                    // add bits.
                    if (aByte == null) {
                        permVal.put(memberItem.getMemberId(), permInfo.getPermVal());
                    } else {
                        // Bits are never cleared here, so the merge is an OR limited to the
                        // requested types. For example, a stored READ plus a later result holding
                        // WRITE leaves both bits set.
                        byte newPermVal = aByte;
                        for (DimMembPermType permType : permTypes) {
                            if (permType.hasPerm(permInfo.getPermVal())) {
                                newPermVal = permType.setPermValue(newPermVal, true);
                            }
                        }

                        permVal.put(memberItem.getMemberId(), newPermVal);
                    }
                }
            });

            // Only nodes that received at least one record are stamped. Nodes with no record keep
            // the permission the tree was built with.
            permTree.iterate(20, memberNode -> {
                Byte pVal = permVal.get(memberNode.getMembId());
                if (pVal != null) {
                    memberNode.setPerm(0, pVal);
                }
            });
        }
        return permTree;
    }

    /**
     * The value is promoted to int and masked with the type's bit. For example, with a mask of 4,
     * a value of 6 gives 4 > 0 and so true, while a value of 3 gives 0 and so false.
     */
    public static boolean hasPerm(byte allPermNum, DimMembPermType permType) {

        return (allPermNum & permType.getDivNum()) > 0;
    }

    /**
     * Sets or clears exactly one bit and casts the result back to byte. All other bits are left
     * unchanged.
     */
    public static byte setPermValue(byte allPermNum, DimMembPermType permType, boolean hasPerm) {

        if (hasPerm) {
            allPermNum = (byte) (allPermNum | permType.getDivNum());
        } else {
            allPermNum = (byte)(allPermNum & ~permType.getDivNum());
        }
        return allPermNum;
    }

    /**
     * Removes the model's dimension-group rows whose encoded short-number string appears in
     * dimShortNumStrs, and saves only when at least one row was removed.
     */
    public static void delPermCtrlDimGroup(Long modelId, Set<String> dimShortNumStrs) {

        DynamicObject permDimGroupObj = BusinessDataServiceHelper.loadSingle("eb_permdimgroup", "entryentity.dimgroup",
                new QFilter("model", "=", modelId).toArray());
        if (permDimGroupObj != null) {

            // A mutable holder is needed because the removeIf lambda cannot assign a local
            // boolean.
            BooleanObj changed = new BooleanObj();
            List<Dimension> dimensionList = ModelCacheContext.getOrCreate(modelId).getDimensionList();
            permDimGroupObj.getDynamicObjectCollection("entryentity").removeIf(row -> {

                List<String> dimShortNums = new ArrayList<>(16);
                Set<Long> dimIds = new HashSet<>(16);
                row.getDynamicObjectCollection("dimgroup").forEach(dim -> {
                    Long dimId = dim.getLong("fbasedataid_id");
                    dimIds.add(dimId);
                });
                // Short numbers are collected in model dimension order, not row order, so the
                // string matches the one built by toShortNums and getPermControlDimGroup. Ids that
                // are no longer in the model are ignored.
                dimensionList.forEach(dim -> {
                    if (dimIds.contains(dim.getId())) {
                        dimShortNums.add(dim.getShortNumber());
                    }
                });
                boolean contains = dimShortNumStrs.contains(getDimShortNumsStr(dimShortNums, false));
                if (contains) {
                    changed.mark(true);
                }
                return contains;
            });
            if (changed.marked()) {
                SaveServiceHelper.save(new DynamicObject[]{permDimGroupObj});
            }
        }
    }

    /**
     *
     * @param modelId
     * @return 维度授权组，维度简码字符串格式为!shortNum1!!shortNum2!
     */
    public static List<PermDimGroup> getPermControlDimGroup(Long modelId) {

        List<PermDimGroup> result = new ArrayList<>(10);
        DynamicObject permDimGroupObj = BusinessDataServiceHelper.loadSingleFromCache("eb_permdimgroup",
                new QFilter("model", "=", modelId).toArray());
        if (permDimGroupObj != null) {

            permDimGroupObj.getDynamicObjectCollection("entryentity").forEach(row -> {

                PermDimGroup permDimGroup = new PermDimGroup();
                permDimGroup.setName(row.getString("dimgroupname"));

                List<String> dimShortNums = new ArrayList<>(16);
                Set<Long> dimIds = new HashSet<>(16);
                row.getDynamicObjectCollection("dimgroup").forEach(dim -> dimIds.add(dim.getLong("fbasedataid_id")));
                ModelCacheContext.getOrCreate(modelId).getDimensionList().forEach(dimension -> {
                    if (dimIds.contains(dimension.getId())) {
                        dimShortNums.add(dimension.getShortNumber());
                        permDimGroup.getDimGroup().add(new BasedataPojo(dimension.getId(), dimension.getName(), dimension.getNumber()));
                    }
                });
                permDimGroup.setId(row.getLong("id"));
                permDimGroup.setDimShortNumStr(getDimShortNumsStr(dimShortNums, false));
                result.add(permDimGroup);
            });
        }
        return result;
    }

    /**
     * Returns the encoded keys under which permission records for these dimensions can be stored.
     * These are each dimension alone as "!x!" when needSingleDim is set, plus the key of every
     * control group that shares at least one of the given dimensions. For example, ids for E and A
     * with a group {E, P} give "!E!", "!A!" and "!E!!P!".
     */
    public static Set<String> getRefDimShortNums(Collection<Long> dimensionIds, Long modelId, boolean needSingleDim) {
        // 获取引用的维度短码，单维度以及控制维度
        Map<Object, DynamicObject> dimObjs = BusinessDataServiceHelper.loadFromCache("epm_dimension", "shortnumber", new QFilter("id", "in", dimensionIds).toArray());
        Set<String> result = new HashSet<>(16);
        // When the dimension load returns null, even the group keys are skipped and the result is
        // empty.
        if (dimObjs != null) {

            if (needSingleDim) {
                dimObjs.values().forEach(obj -> result.add(getDimShortNumsStr(obj.getString("shortnumber"))));
            }

            List<PermDimGroup> permControlDimGroup = getPermControlDimGroup(modelId);
            if (permControlDimGroup.size() > 0) {

                // The given collection is used as is when it is already a Set, to avoid a copy.
                Set<Long> dimIds = dimensionIds instanceof Set ? (Set<Long>) dimensionIds : new HashSet<>(dimensionIds);
                for (PermDimGroup permDimGroup : permControlDimGroup) {
                    for (BasedataPojo dimPojo : permDimGroup.getDimGroup()) {
                        if (dimIds.contains(dimPojo.getId())) {
                            result.add(permDimGroup.getDimShortNumStr());
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same as the three-argument form with single-dimension keys included.
     */
    public static Set<String> getRefDimShortNums(Collection<Long> dimensionIds, Long modelId) {
        return getRefDimShortNums(dimensionIds, modelId, true);
    }

    /**
     *
     * @param modelId
     * @param busModelId 当指定此参数时，只返回具有维度授权组全部维度的组
     * @return
     */
    public static List<PermDimGroup> getPermControlDimGroup(Long modelId, Long busModelId) {

        // Keeps only the groups whose every dimension number belongs to the business model's
        // dimension list. An empty busModelId leaves all groups in place.
        List<PermDimGroup> result = getPermControlDimGroup(modelId);
        if (result.size() > 0 && IDUtils.isNotEmptyLong(busModelId)) {

            Set<String> dimNums = ModelCacheContext.getOrCreate(modelId).getDimensionListByBusModel(busModelId)
                    .stream().map(AbstractTree::getDimNum).collect(Collectors.toSet());

            result.removeIf(group -> {
                List<BasedataPojo> dimGroup = group.getDimGroup();
                for (BasedataPojo dim : dimGroup) {
                    if (!dimNums.contains(dim.getNumber())) {
                        return true;
                    }
                }
                return false;
            });
        }
        return result;
    }

    /**
     * Returns the dimensions configured as permission-controlled for the model. An empty model id
     * returns an empty list.
     */
    public static List<Dimension> getPermControlDim(Long modelId) {
        ArrayList<Dimension> dimensions = new ArrayList<>(10);

        if (IDUtils.isEmptyLong(modelId)) {
            return dimensions;
        }

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        QFilter qFilter = new QFilter("model", "=", modelId);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("eb_permcontroldim", "model,permcontroldim", qFilter.toArray());
        if (dynamicObject != null) {
            String permControlDim = dynamicObject.getString("permcontroldim");
            // A configuration row with a blank value means no controlled dimension at all. This
            // differs from a missing row, which falls back to Entity below.
            if (StringUtils.isBlank(permControlDim)) {
                return dimensions;
            }

            // The stored value is "!"-separated, so splitting also yields empty tokens. Any token
            // for which the model has no dimension is skipped.
            String[] split = permControlDim.split("!");
            for (int i = 0; i < split.length; i++) {
                Dimension dimension = modelCache.getDimension(split[i]);
                if (dimension != null) {
                    dimensions.add(dimension);
                }
            }
        } else {
            Dimension dimension = modelCache.getDimension("Entity");
            dimensions.add(dimension);
        }
        return dimensions;
    }

    /**
     * Delegates to the thread-local helper, which decides for one dimension whether data
     * permission must be checked.
     */
    public static boolean needCheckDataPerm(String dimNum, Long modelId) {

        return EpmThreadLocalUtils.needCheckDataPerm(dimNum, modelId);
    }

    /**
     * For a single dimension, the answer is whether it is a controlled dimension. For several, it
     * is whether some control group contains every one of them, and the group may contain more.
     * For example, [Entity, Account] against a group {Entity, Account, Project} counts 2 of 2 and
     * returns true. A null list returns false.
     */
    public static boolean needCheckDataPerm(List<String> dimNums, Long modelId) {

        if (dimNums == null) {
            return false;
        }

        if (dimNums.size() == 1) {

            List<Dimension> permControlDim = getPermControlDim(modelId);
            String dimNum = dimNums.get(0);
            for (Dimension dimension : permControlDim) {
                if (dimension.getNumber().equals(dimNum)) {
                    return true;
                }
            }
        } else {
            List<PermDimGroup> controlDimGroup = getPermControlDimGroup(modelId);
            // Duplicate numbers collapse in the set, so the count is compared with the distinct
            // size. An empty list goes to this branch, where a count of 0 equals size 0 for the
            // first group, if there is one.
            Set<String> dimNumsSet = new HashSet<>(dimNums);
            for (PermDimGroup dimGroup : controlDimGroup) {

                int containsCount = 0;
                for (BasedataPojo dimObj : dimGroup.getDimGroup()) {
                    if (dimNumsSet.contains(dimObj.getNumber())) {
                        containsCount++;
                    }
                }

                if (containsCount == dimNumsSet.size()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Tells whether the dimension is on the helper's list of dimensions that are not checked for
     * manager permission.
     */
    public static boolean isNoManagerPermDim(String dimNum) {
        return DimMembPermHelper.noCheckDimsOnManPerm.contains(dimNum);
    }

    /**
     *
     * @param dimensionNum
     * @param modelId
     * @param bizModelId 为0时，新EB模型取默认业务模型，非EB模型取维度默认视图对应的业务模型
     * @return
     */
    public static Long switchBizModelId(Long bizModelId, String dimensionNum, Long modelId) {

        if (bizModelId.equals(0L)) {

            IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
            Model modelObj = modelCacheHelper.getModelobj();
            if (modelObj.isModelByNewEB()) {
                DynamicObject val = NewEbAppUtil.getDefaultObj("eb_businessmodel", modelId);
                if (val != null) {
                    bizModelId = val.getLong("id");
                }
            } else if (!modelObj.isModelByEB()) {

                Long defaultViewId;
                if (dimensionNum.equals(SysDimensionEnum.AuditTrail.getNumber())
                        || dimensionNum.equals(SysDimensionEnum.ChangeType.getNumber())) {
                    defaultViewId = 0L;
                } else {
                    defaultViewId = modelCacheHelper.getDefaultViewIdOnDim(dimensionNum);
                }

                List<Long> bizModelIds = BusinessModelServiceHelper.getInstance().getRefBizModelIdsByViewId(defaultViewId, modelId);
                if (!bizModelIds.isEmpty()) {
                    bizModelId = bizModelIds.get(0);
                }
            }

        }
        return bizModelId;
    }

    /**
     已过期
     */
    @Deprecated
    public static Set<Long> getDimManagerHasPermMembIds(Long modelId, Long userId, String dimensionNum, boolean isVirtual) {

       // Passes a null view, so the tree is built without a specific view.
       return getDimManagerHasPermMembIds(modelId, userId, dimensionNum, null, isVirtual);
    }

    /**
     * 获取维度成员的管理权限控制范围
     * @param modelId
     * @param userId
     * @param dimensionNum
     * @param viewId
     * @param isVirtual true 包含虚拟数
     * @return 如果是超级管理员，则返回null
     */
    public static Set<Long> getDimManagerHasPermMembIds(Long modelId, Long userId, String dimensionNum, Long viewId, boolean isVirtual) {

        Set<Long> hasPermMembIds = new HashSet<>();
        if (ModelServiceHelper.isUserHasRootPermByModel(userId, modelId)) {
            return null;
        }
        //获取普通成员管理权限控制范围
        DimMembPermTreeNode permTree = DimMembPermUtil.getPermTree(userId, modelId, 0L, dimensionNum, viewId, PermGroupEnum.MANAGER);
        if (permTree != null) {
            if (isVirtual) {
                // With isVirtual, the root id is always included, and the walk collects only the
                // topmost permitted nodes of each branch without descending below them. Without
                // it, every node with MANAGER is collected. The set of unpermitted ids is built
                // and discarded.
                hasPermMembIds.add(permTree.getMembId());
                getVirtualTreeMembIds(permTree, hasPermMembIds, DimMembPermType.MANAGER, isVirtual);
            } else {
                getMembPermInfo(permTree, DimMembPermType.MANAGER, hasPermMembIds, new HashSet<>());
            }

        }
        return hasPermMembIds;
    }


    /**
     * Applies only to the Account dimension with a non-zero business model. It keeps members whose
     * dataset belongs to that business model, plus top-level members with parent id 0, and returns
     * a new list. In every other case the input list itself is returned.
     */
    public static List<Member> delAccountMembByBusModel(List<Member> members, String dimNum, Long busModelId) {
        if (dimNum.equals(SysDimensionEnum.Account.getNumber()) && busModelId != null && !busModelId.equals(0L)) {
            List<Member> newMembs = new ArrayList<>(16);
            List<Long> dataSetIds = DatasetServiceHelper.getInstance().getDataSetIdByBizModelId(busModelId);
            members.forEach(member -> {
                if (dataSetIds.contains(member.getDatasetId()) || member.getParentId().equals(0L)) {
                    newMembs.add(member);
                }
            });
            return newMembs;
        }
        return members;
    }

    /**
     * 已过期
     * @param modelId
     * @param busModelId
     * @param userId
     * @param dimensionNum
     * @return
     */
    @Deprecated
    public static DimMembPermTreeNode getMembTreeNodeWithDataPerm(Long modelId, Long busModelId, Long userId, String dimensionNum) {

        // Passes a null view to the five-argument form.
        return getMembTreeNodeWithDataPerm(modelId, busModelId, userId, dimensionNum, null);
    }

    /**
     * Returns the data-permission tree for the dimension with READ applied as a visibility filter.
     * Users who bypass data checks get every node stamped with dataPermVal instead.
     */
    public static DimMembPermTreeNode getMembTreeNodeWithDataPerm(Long modelId, Long busModelId, Long userId, String dimensionNum, Long viewId) {
        boolean hasAllPerm = false;
        if (ModelServiceHelper.isUserHasRootPermByModel(userId, modelId) || !DimMembPermUtil.needCheckDataPerm(dimensionNum, modelId)) {
            hasAllPerm = true;
        }

        DimMembPermTreeNode rootNode = DimMembPermUtil.getPermTree(userId, modelId, busModelId, dimensionNum, viewId, PermGroupEnum.DATA);
        // A null tree is passed back unchanged, so callers must handle null.
        if (rootNode == null) {
            return rootNode;
        }
        if (hasAllPerm) {
            rootNode.iterate(20, node -> node.setPerm(0, DimMembPermUtil.dataPermVal));
        } else {
            //无读权限的节点移除，其子节点挂到根节点下
            Queue<DimMembPermTreeNode> nodes = new LinkedList<>();
            //树是一个假根，直接添加第一层成员
            nodes.addAll(rootNode.getChildren());
            // This is a breadth-first walk. A node without READ is detached from its parent, and
            // its children are re-hung directly under the root and queued, so they are tested in
            // turn. For example, root→A(no READ)→B(READ) ends as root→B, while root→A(no
            // READ)→B(no READ)→C(READ) ends as root→C.
            while (!nodes.isEmpty()) {
                DimMembPermTreeNode treeNode = nodes.poll();
                if (!treeNode.hasPerm(DimMembPermType.READ)) {
                    treeNode.getParent().removeChild(treeNode);
                    treeNode.getChildren().forEach(childNode -> {
                        rootNode.addChild(childNode);
                        nodes.add(childNode);
                    });
                } else {
                    treeNode.getChildren().forEach(childNode -> {
                        nodes.add(childNode);
                    });
                }
            }
        }

        return rootNode;
    }

    // 把树打平获取每个节点的成员id
    private static void getVirtualTreeMembIds(DimMembPermTreeNode permTreeNode, Set<Long> membIds, DimMembPermType permType, boolean isVitual) {
        if (permTreeNode.getChildren() != null) {
            for (DimMembPermTreeNode child : permTreeNode.getChilds()) {
                boolean hasPerm = false;
                if (child.hasPerm(permType)) {
                    membIds.add(child.getMembId());
                    hasPerm = true;
                }
                //若包含虚拟数，hasPerm=true则不继续遍历子数
                if (isVitual && hasPerm) {
                    continue;
                }
                getVirtualTreeMembIds(child, membIds, permType, isVitual);
            }
        }
    }

    //返回有权限和无权限的成员
    private static void getMembPermInfo(DimMembPermTreeNode permTreeNode, DimMembPermType permType, Set<Long> hasPermMembIds, Set<Long> noPermMembIds) {
        boolean hasPerm = false;
        if (permTreeNode.hasPerm(permType)) {
            hasPerm = true;
            hasPermMembIds.add(permTreeNode.getMembId());
        }

        if (!hasPerm) {
            noPermMembIds.add(permTreeNode.getMembId());
        }
        if (permTreeNode.getChildren() != null) {
            for (DimMembPermTreeNode childNode : permTreeNode.getChildren()) {
                getMembPermInfo(childNode, permType, hasPermMembIds, noPermMembIds);
            }
        }
    }

    /**
     * 树父节点成员权限填充下级的树
     */
    public static void fillMembPermInfo(Map<Long, List<Integer>> membPermMap, Map<String, List<Integer>> sharedMembPermMap, DataPermTreeNode root, Long userId) {
        List<Integer> parentPerms = root.getPermNums();
        List<Integer> childPerms = null;
        for (DataPermTreeNode childNode : root.getChilds()) {
            // When shared-member tracking is active, share nodes take no inherited permissions
            // here.
            if (!sharedMembPermMap.isEmpty() && childNode.isShareNode()) {
                continue;
            }
            // The list from membPermMap is extended in place and then removed from the map. After
            // the whole walk, the map holds only ids that were never reached in the tree.
            childPerms = membPermMap.get(childNode.getId());
            if (childPerms == null) {
                childPerms = new ArrayList<>();
            }
            for (int permNum : parentPerms) {
                if (!childPerms.contains(-permNum) && !childPerms.contains(permNum)) {
                    //创建人拥有权限
                    if (userId != null && !root.isShareNode() && childNode.getDetailData().get("creator").equals(userId)) {
                        childPerms.add(permNum > 0 ? permNum : -permNum);
                    } else {
                        childPerms.add(permNum);
                    }
                }
            }
            // Only numbers already registered as shared keys are updated, so every copy of a
            // shared member can later take the same list.
            if (!sharedMembPermMap.isEmpty() && sharedMembPermMap.containsKey(childNode.getNumber())) {
                sharedMembPermMap.put(childNode.getNumber(), childPerms);
            }
            childNode.setPermNums(childPerms);
            membPermMap.remove(childNode.getId());

            if (childNode.getChildren() != null) {
                DimMembPermUtil.fillMembPermInfo(membPermMap, sharedMembPermMap, childNode, userId);
            }
        }
    }

    /**
     * Gives the root an explicit entry for every requested type after removing duplicates. The
     * root's creator gets the grant (positive) form, and everyone else gets the deny (negative)
     * form. Types already present in either sign are kept as they are.
     */
    public static void setRootNodePermInfo(List<Integer> rootNodePerm, DataPermTreeNode root, List<DataPermTypeEnum> permTypes, Long userId) {
        if (rootNodePerm == null) {
            rootNodePerm = new ArrayList<>();
        }
        removeRepetitivePerm(rootNodePerm);
        for (DataPermTypeEnum type : permTypes) {
            if (!rootNodePerm.contains(type.getPermNum()) && !rootNodePerm.contains(-type.getPermNum())) {
                //创建人拥有权限，其他人默认无权限
                if (userId != null && root.getDetailData().get("creator").equals(userId)) {
                    rootNodePerm.add(type.getPermNum());
                } else {
                    rootNodePerm.add(-type.getPermNum());
                }

            }
        }
        root.setPermNums(rootNodePerm);
    }

    /**
     * Deduplicates in place and keeps the first occurrence of each value in its original order,
     * because distinct on an ordered stream keeps encounter order.
     */
    private static void removeRepetitivePerm(List<Integer> permNums) {
        if (permNums == null || permNums.isEmpty()) {
            return;
        }
        List<Integer> collect = permNums.stream().distinct().collect(Collectors.toList());
        permNums.clear();
        permNums.addAll(collect);
    }

    /**
     * 当前用户ID
     */
    public static long getUserId() {
        return UserUtils.getUserId();
    }

    /*
     * 判断当前用户是否有权限检查
     */
    public static Boolean isPassCheckPerm(String dimNum, Long modelId){

        // Returns true when the current user has root permission on the model or the dimension is
        // not under data-permission control. Otherwise it returns false.
        long userId = getUserId();
        Boolean isPass = false;
        Boolean isHasRootPerm = ModelServiceHelper.isUserHasRootPermByModel(userId, modelId);
        Boolean isNeedCheckDataPerm = needCheckDataPerm(dimNum, modelId);

        if (isHasRootPerm || !isNeedCheckDataPerm) {
            isPass = true;
        }
        return isPass;
    }

    /**
     * rowRecords is keyed by user or user-group id, and each row holds one member record per tree
     * in dimTrees order. One tree takes the per-member path, and several take the per-combination
     * path. A null map produces no callbacks.
     */
    public static void parsePermRecord(String dimShortNumStr, Map<Long, List<RowRecord>> rowRecords, List<MemberTree> dimTrees,
                                       MemberPropCache memberPropCache, List<DimMembPermType> permTypes,
                                       boolean parseAllGroup, Map<String, Set<Long>> filterMemberIds,
                                       Consumer<PermCheckResult> memberGroupConsumer) {
        if (rowRecords == null) {
            return ;
        }
        boolean singleDim = dimTrees.size() == 1;
         if (singleDim) {
             parseSingleDimPermRecord(dimShortNumStr, dimTrees.get(0), rowRecords,
                     memberPropCache, permTypes, parseAllGroup, filterMemberIds, memberGroupConsumer);
        } else {
             parseMulDimPermRecord(dimShortNumStr, rowRecords, dimTrees, memberPropCache, permTypes, parseAllGroup, filterMemberIds, memberGroupConsumer);
        }
    }


    /**
     * Processes each user's rows in order and skips rows that hold none of the requested types or
     * whose members cannot be resolved. Each remaining row is expanded into the product of its
     * dimension member lists. A combination gets a computed result unless an earlier overlapping
     * row already covers it.
     */
    public static void parseMulDimPermRecord(String dimShortNumStr, Map<Long, List<RowRecord>> rowRecords, List<MemberTree> dimTrees, MemberPropCache memberPropCache,
                                             List<DimMembPermType> permTypes, boolean parseAllGroup, Map<String, Set<Long>> filterMemberIds,
                                             Consumer<PermCheckResult> memberGroupConsumer) {
        // The context bundles the inputs shared by every row and combination, and it records
        // whether any requested type is a non-data type.
        PermDataContext permDataContext = new PermDataContext(dimShortNumStr, rowRecords, dimTrees, memberPropCache, permTypes, parseAllGroup);
        // 和当前记录交叉权限的记录 key=记录id, value:key=用户id，value=交叉的记录
        Map<Long, Map<Long, List<RefRowRecord>>> allRefRowRecords = buildRefPermRecordOnRow(permDataContext);
        // The counter and member lists are reused for every row. selAllDimMember clears the lists
        // and multiplies the counter, which is reset to 1 before each row.
        Count descartesCount = new Count(1);
        List<List<PermMemberItem>> allMember = new ArrayList<>(dimTrees.size());
        for (Map.Entry<Long, List<RowRecord>> entry : rowRecords.entrySet()) {
            // The index is the row's position within its user's list, which is how RefRowRecord
            // source and target indices refer to rows.
            int rowRecordIndex = -1;
            for (RowRecord currentRowRecord : entry.getValue()) {
                rowRecordIndex++;
                List<MemberRecord> memberRecords = currentRowRecord.getMemberRecords();
                // DATAPERMEXTENDS means the row's data permission also covers descendants.
                // Non-data permission on the row widens the expansion only when non-data types
                // were requested.
                boolean containsChild = DimMembPermType.DATAPERMEXTENDS.hasPerm(currentRowRecord.getPermVal());
                boolean containNotDataPerm = permDataContext.isHasNotDataPermType() && DimMembPermType.hasNotDataPerm(currentRowRecord.getPermVal());
                // 所有成员集合的笛卡尔积
                descartesCount.setCount(1);
                // 忽略权限类型的个数
                int ignorePermTypeCount = 0;
                for (DimMembPermType permType : permTypes) {
                    // 获取当前记录所有没有权限的个数
                    if (!permType.hasPerm(currentRowRecord.getPermVal())) {
                       ignorePermTypeCount++;
                    }
                }
                // 如果没有权限则不处理
                if (ignorePermTypeCount == permTypes.size() || !selAllDimMember(memberRecords, dimTrees, containsChild, containNotDataPerm, memberPropCache, descartesCount, allMember, null, filterMemberIds)) {
                     continue;
                }
                Map<Long, List<RefRowRecord>> refRowRecords = allRefRowRecords.get(currentRowRecord.getRowId());
                PermRowParseInfo rowParseInfo = new PermRowParseInfo(refRowRecords, entry.getKey(), rowRecordIndex, currentRowRecord.getPermVal());
                parseMemberDKRJ(descartesCount.getCount(), dimTrees, allMember, memberContext -> {
                    //校验前面记录是否已经解析过，如果解析过则不处理
                    if (!checkPreRowContains(permDataContext, rowParseInfo, memberContext.getGroupMembers())) {
                        // 解析组成员权限
                        parseDimMembGroup(permDataContext, rowParseInfo, memberContext, memberGroupConsumer);
                    }
                    return true;
                });
            }
        }
    }

    /**
     * Folds every row into a member-id to permission-byte map per user. The maps are pushed once
     * the last user has been read, either separately for each user (parseAllGroup) or OR-merged
     * into one map. A filter, when given for this dimension, limits which members are reported.
     */
    public static void parseSingleDimPermRecord(String dimShortNumStr, MemberTree memberTree, Map<Long, List<RowRecord>> rowRecords,
                                                MemberPropCache memberPropCache, List<DimMembPermType> permTypes, boolean parseAllGroup,
                                                Map<String, Set<Long>> filterMemberIds, Consumer<PermCheckResult> memberGroupConsumer) {
        String dimNum = memberTree.getDimNum();
        Set<Long> membersFilter = filterMemberIds == null ? null : filterMemberIds.get(dimNum);
        // Counts down once per user, so reaching 0 marks the last user in the map's iteration
        // order.
        int userCount = rowRecords.size();
        // 所有权限都有的权限值
        byte allPermVal = 0;
        // 是否存在授给权限
        boolean hasGivePerm = false;
        // The loop stops at GIVE, so hasGivePerm is true exactly when GIVE is among the requested
        // types.
        for (DimMembPermType permType : permTypes) {
            allPermVal = permType.setPermValue(allPermVal, true);
            if (permType == DimMembPermType.GIVE) {
                hasGivePerm = true;
                break;
            }
        }
        Map<Long, Byte> memberAllPermVal  = new HashMap<>(16);
        List<Pair<Long, Map<Long, Byte>>> memberAllUserPermVal = new LinkedList<>();
        Map<Long, Long> allMembers  = new HashMap<>(16);
        Set<Long> allPropIds = new HashSet<>(16);
        for (Map.Entry<Long, List<RowRecord>> entry : rowRecords.entrySet()) {
            Long uId = entry.getKey();
            List<RowRecord> permRecordList = entry.getValue();
            userCount--;
            Map<Long, Byte> memberPermVal = new HashMap<>(16);
            // Rows are applied in list order, and selMemberPermVal both sets and clears
            // data-permission bits. A later row of the same user can therefore revoke a data bit
            // an earlier row granted, while non-data bits are only ever added.
            for (RowRecord rowRecord : permRecordList) {
                // 单维度权限下的记录成员只有一个
                MemberRecord memberRecord = rowRecord.getMemberRecords().get(0);
                if (memberRecord.isMember()) {
                   // The member may not be found in the tree for that view. Its id is still
                   // recorded with the bits, but no descendants are touched.
                   selMemberPermVal(rowRecord.getPermVal(), permTypes, memberRecord.getId(), memberTree.getMember(memberRecord.getId(), memberRecord.getViewId()), memberPermVal, allMembers);
                } else {
                    // A property record is expanded into the members that the property value
                    // refers to. Without a property cache, such records contribute nothing.
                    if (memberPropCache != null) {
                        Set<String> refMemberNums = memberPropCache.getRefMemberNums(dimNum, memberRecord.getId());
                        for (String memberNum : refMemberNums) {
                            Member member = memberTree.getMember(memberNum);
                            if (member != null) {
                                selMemberPermVal(rowRecord.getPermVal(), permTypes, member.getId(), member, memberPermVal, allMembers);
                            }
                        }
                        // 如果存在分配权限,需要把分配的成员存储下来
                        if (hasGivePerm) {
                            // With GIVE requested, the property id itself is stored as a
                            // pseudo-member so that the assignment of the property can be
                            // reported.
                            selMemberPermVal(rowRecord.getPermVal(), permTypes, memberRecord.getId(), null, memberPermVal, allMembers);
                            allPropIds.add(memberRecord.getId());
                        }
                    }
                }
            }
            // 如果需要所有成员，则把每个用户的全部成员权限全部返回
            if (parseAllGroup) {
                if (memberPermVal.size() > 0) {
                    memberAllUserPermVal.add(new Pair<>(uId, memberPermVal));
                }
                // The check sits outside the size test, so a last user with an empty map still
                // triggers the push of earlier users' maps.
                if (userCount == 0 && memberAllUserPermVal.size() > 0) {
                    pushMemberPermRecord(allMembers, allPropIds, memberAllUserPermVal, membersFilter, memberTree, dimNum, dimShortNumStr, memberGroupConsumer);
                }
            } else {
                // 单人
                if (rowRecords.size() == 1) {
                    // With a single user, the map is used directly. Filtering then happens only
                    // when the result is pushed.
                    memberAllPermVal = memberPermVal;
                } else {
                    // 合并权限
                    mergePermRecord(memberPermVal, memberAllPermVal, membersFilter);
                }
                // 最后一个用户时推送合并后的权限
                if (userCount == 0) {
                    // The merged map is reported under the id of the last user processed.
                    memberAllUserPermVal.add(new Pair<>(uId, memberAllPermVal));
                    pushMemberPermRecord(allMembers, allPropIds, memberAllUserPermVal, membersFilter, memberTree, dimNum, dimShortNumStr,  memberGroupConsumer);
                }
            }
        }
    }

    /**
     * ORs each member's bits into the accumulator and skips members outside the filter as well as
     * zero values. For example, 0b0100 merged into an existing 0b0001 stores 0b0101.
     */
    private static void mergePermRecord(Map<Long, Byte> memberPermVal, Map<Long, Byte> memberAllPermVal, Set<Long> membersFilter) {
        for (Map.Entry<Long, Byte> permValEntry : memberPermVal.entrySet()) {
            Long memberId = permValEntry.getKey();
            byte permVal = permValEntry.getValue();
            if ((membersFilter != null && !membersFilter.contains(memberId)) || permVal == 0) {
                continue;
            }
            byte prePermVal = memberAllPermVal.getOrDefault(memberId, (byte)0);
            permVal = (byte)(permVal | prePermVal);
            memberAllPermVal.put(memberId, permVal);
        }
    }

    /**
     * Emits one result per member and per user that holds a value for it. Real members come first,
     * resolved through their recorded view, and property ids follow. Members outside the filter or
     * missing from the tree are skipped.
     */
    public static void pushMemberPermRecord(Map<Long, Long> allMembers, Set<Long> allPropIds, List<Pair<Long, Map<Long, Byte>>> memberAllUserPermVal, Set<Long> membersFilter,
                                            MemberTree memberTree, String dimNum, String dimShortNumStr, Consumer<PermCheckResult> memberGroupConsumer) {
        Map<String, MemberItem> memberMap = new HashMap<>(1);
        for (Map.Entry<Long, Long> memberEntry : allMembers.entrySet()) {
            if (membersFilter == null || membersFilter.contains(memberEntry.getKey())) {
                Member member = memberTree.getMember(memberEntry.getKey(), memberEntry.getValue());
                if (member != null) {
                    for (Pair<Long, Map<Long, Byte>> permValMap : memberAllUserPermVal) {
                        Byte permVal = permValMap.p2.get(member.getId());
                        if (permVal != null) {
                            pushMemberPermRecord(memberMap, memberTree, dimNum, dimShortNumStr, permValMap.p1, member.getId(), member, permVal, memberGroupConsumer);
                        }
                    }
                }
            }
        }
        for (Long propId : allPropIds) {
            if (membersFilter == null || membersFilter.contains(propId)) {
                for (Pair<Long, Map<Long, Byte>> permValMap : memberAllUserPermVal) {
                    Byte permVal = permValMap.p2.get(propId);
                    if (permVal != null) {
                        pushMemberPermRecord(memberMap, memberTree, dimNum, dimShortNumStr, permValMap.p1, propId, null, permVal, memberGroupConsumer);
                    }
                }
            }
        }
    }

    /**
     * A zero value produces nothing. The single-entry map is cleared and reused for each call.
     */
    public static void pushMemberPermRecord(Map<String, MemberItem> memberMap, MemberTree memberTree, String dimNum, String dimShortNumStr, Long uId, Long memberId,
                                            Member member, byte permVal, Consumer<PermCheckResult> memberGroupConsumer) {
        if (permVal != 0) {
            memberMap.clear();
            // A null member is looked up by id alone. If the id is still unknown, it is emitted as
            // a non-member item, such as a property id, with no view and sequence 0.
            if (member == null) {
                member = memberTree.getMember(memberId);
            }
            if (member != null) {
                // A view id is attached only when the member was taken from a view and not from
                // the bare dimension.
                Long viewId = member.getViewOrDim() instanceof AbstractView ? member.getViewOrDim().getId() : null;
                memberMap.put(dimNum, new MemberItem(true, member.getId(), viewId, member.getGlobalSeq()));
            } else {
                memberMap.put(dimNum, new MemberItem(false, memberId, null, 0));
            }

            memberGroupConsumer.accept(new PermCheckResult(permVal, uId, memberMap, dimShortNumStr));
        }
    }

    /**
     * Applies one row's byte to a member for each requested type. Data types are always written,
     * which sets or clears the bit. Non-data types are written only when granted. The member's
     * id→viewId is recorded in allMembers so it can be resolved again when results are pushed.
     */
    public static void selMemberPermVal(byte permVal, List<DimMembPermType> permTypes, Long memberId, Member member, Map<Long, Byte> memberPermValMap, Map<Long, Long> allMembers) {
        for (DimMembPermType permType : permTypes) {
            byte _permVal;
            boolean hasPerm = permType.hasPerm(permVal);
            // 非数据权限且没有权限，则可以跳过
            if (!(permType.isDataPerm() || hasPerm)) {
                continue;
            }

            if (member != null) {
                AbstractTree tree = member.getViewOrDim();
                Long viewId = tree instanceof AbstractView ? tree.getId() : null;
                allMembers.put(memberId, viewId);
                // 非数据权限或者数据权限包含子节点时，子节点一起设置
                if (!permType.isDataPerm() || DimMembPermType.DATAPERMEXTENDS.hasPerm(permVal)) {
                    member.iterateNoRoot(child -> {
                        byte childPermVal = memberPermValMap.getOrDefault(child.getId(), (byte) 0);
                        childPermVal = permType.setPermValue(childPermVal, hasPerm);
                        memberPermValMap.put(child.getId(), childPermVal);
                        allMembers.put(child.getId(), viewId);

                    });
                }
            }
            // The member's own bit is written after its descendants, and a member found neither in
            // a tree nor in the map starts from 0.
            _permVal = memberPermValMap.getOrDefault(memberId, (byte)0);
            _permVal = permType.setPermValue(_permVal, hasPerm);
            memberPermValMap.put(memberId, _permVal);
        }
    }


    /**
     *
     * key=用户(组)id，value=SinglePermInfo集合，顺序与权限类型一致
     * @return
     */
    public static Map<Long, List<SinglePermInfo>> parseSingleDimPermBat(Long modelId, Long bizModelId, String dimNum, List<Long> refUserId, List<DimMembPermType> permTypes, boolean refGroup) {
        List<String> dimNums = Collections.singletonList(dimNum);
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        Map<String, Map<Long, List<RowRecord>>> allPermRecord = MembPermRecordUtil.getUsersPermRowRecords(modelCacheHelper,
                bizModelId, dimNums, refUserId, permTypes.get(0).getPermGroup(), refGroup, true, false);
        Map<Long, List<SinglePermInfo>> result = new HashMap<>(16);

        DimMembPermHelper.readMemberPerm(modelId, bizModelId, Collections.singleton(dimNum),  0L, permTypes, true, false,
                allPermRecord, DimMembPermUtil.getSingleDimPermConsumer(dimNum, result, permTypes));
        return result;
    }

    /**
     * The first result for a user group creates the whole aligned list, and later results for that
     * group set further bits in it. Members are marked by their global sequence and non-member
     * items by id. Only GIVE entries get a property-id set.
     */
    public static Consumer<PermCheckResult> getSingleDimPermConsumer(String dimNum, Map<Long, List<SinglePermInfo>> result, List<DimMembPermType> permTypes) {
        return permInfo -> {
            MemberItem memberItem = permInfo.getMemberGroup().get(dimNum);
            if (memberItem != null) {
                Long refUserGroup = permInfo.getRefUserGroup();
                List<SinglePermInfo> singlePermInfo = result.get(refUserGroup);
                if (singlePermInfo != null) {
                    int index = 0;
                    for (SinglePermInfo pInfo : singlePermInfo) {
                        if (permTypes.get(index).hasPerm(permInfo.getPermVal())) {
                            if (memberItem.isMember()) {
                                pInfo.getMemberPermVal().set(memberItem.getSeq(), true);
                            } else {
                                pInfo.addPermPropId(memberItem.getMemberId());
                            }
                        }
                        index++;
                    }
                } else {
                    singlePermInfo = new ArrayList<>(permTypes.size());
                    for (DimMembPermType permType : permTypes) {
                        SinglePermInfo permInfo1 = new SinglePermInfo();
                        BitSet membPermInfo = new BitSet();
                        permInfo1.setMemberPermVal(membPermInfo);
                        if (permType == DimMembPermType.GIVE) {
                            permInfo1.setPermPropIds(new HashSet<>(16));
                        }
                        if (permType.hasPerm(permInfo.getPermVal())) {
                            if (memberItem.isMember()) {
                                permInfo1.getMemberPermVal().set(memberItem.getSeq(), true);
                            } else {
                                permInfo1.addPermPropId(memberItem.getMemberId());
                            }
                        }
                        singlePermInfo.add(permInfo1);
                    }
                    result.put(refUserGroup, singlePermInfo);
                }
            }
        };
    }


    /**
     * Returns one merged list aligned with permTypes for all the given users together. It returns
     * null when no records exist under the dimension's key, such as "!E!" for a single dimension
     * with short number E.
     */
    public static List<SinglePermInfo> parseSingleDimPerm(Long modelId, Long bizModelId, String dimNum, List<Long> refUserId, List<DimMembPermType> permTypes) {
        List<String> dimNums = Collections.singletonList(dimNum);
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        Map<String, Map<Long, List<RowRecord>>> allPermRecord = MembPermRecordUtil.getUsersPermRowRecords(modelCacheHelper, bizModelId, dimNums, refUserId, permTypes.get(0).getPermGroup(), false, false, false);
        String dimShortNumStr = getDimShortNumsStr(modelCacheHelper, dimNums, false);
        Map<Long, List<RowRecord>> rowRecords = allPermRecord.get(dimShortNumStr);
        if (rowRecords != null && rowRecords.size() > 0) {
            List<SinglePermInfo> result = new ArrayList<>(permTypes.size());
            for (DimMembPermType permType : permTypes) {
                SinglePermInfo singlePermInfo = new SinglePermInfo();
                BitSet membPermInfo = new BitSet();
                singlePermInfo.setMemberPermVal(membPermInfo);
                if (permType == DimMembPermType.GIVE) {
                    singlePermInfo.setPermPropIds(new HashSet<>(16));
                }
                result.add(singlePermInfo);
            }
            // Each type's BitSet gets the member's global-sequence bit when the result grants that
            // type. Non-member items go to the property-id list.
            DimMembPermHelper.readMemberPerm(modelId, bizModelId, Sets.newHashSet(dimNum), 0L, permTypes, allPermRecord, permCheckResult -> {
                MemberItem memberItem = permCheckResult.getMemberGroup().get(dimNum);
                if (memberItem != null) {
                    for (int i = 0; i < result.size(); i++) {
                        SinglePermInfo permInfo = result.get(i);
                        if (!permTypes.get(i).hasPerm(permCheckResult.getPermVal())) {
                            continue;
                        }
                        if (memberItem.isMember()) {
                            permInfo.getMemberPermVal().set(memberItem.getSeq(), true);
                        } else {
                            permInfo.addPermPropId(memberItem.getMemberId());
                        }
                    }
                }
            });
            return result;
        }
        return null;
    }

    // 通过维度短码字符串获取对应的维度编码list，注意会按照dimShortNums里面的顺序排序
    public static List<String> getDimNumsByShortStr(String dimShortNums, IModelCacheHelper modelCacheHelper) {
        if (kd.epm.eb.common.utils.StringUtils.isEmpty(dimShortNums)) {
            return new ArrayList<>(0);
        }
        String[] shortNums = dimShortNums.split("!");
        List<String> dimNums = new ArrayList<>(shortNums.length);
        Map<String, String> numberMap = modelCacheHelper.getDimensionList().stream().collect(Collectors.toMap(AbstractDimension::getShortNumber, BaseCache::getNumber));
        for (String shortNum : shortNums) {
            if (!kd.epm.eb.common.utils.StringUtils.isEmpty(shortNum)) {
                String dimNum = numberMap.get(shortNum);
                if (dimNum == null) {
                    return new ArrayList<>(0);
                }
                dimNums.add(dimNum);
            }
        }
        return dimNums;
    }

    /**
     * Converts numbers to short numbers in model order, then encodes them.
     */
    public static String getDimShortNumsStr(IModelCacheHelper modelCacheHelper, List<String> dimNums, boolean like) {
        return getDimShortNumsStr(toShortNums(modelCacheHelper, dimNums), like);
    }

    /**
     * The output follows model dimension order, not input order. For example, [Account, Entity] in
     * a model ordered Entity, Account becomes [E, A]. A count mismatch, caused by an unknown
     * number or a duplicate in the input, raises a business exception listing both lists.
     */
    public static List<String> toShortNums(IModelCacheHelper modelCacheHelper, List<String> dimNums) {
        List<String> dimSortNums = new ArrayList<>(dimNums.size());
        Set<String> dimNumSet = new HashSet<>(dimNums);
        // 按照模型的维度顺序进行排序
        modelCacheHelper.getDimensionList().forEach(dim -> {
            if (dimNumSet.contains(dim.getNumber())) {
                dimSortNums.add(dim.getShortNumber());
            }
        });
        if (dimSortNums.size() != dimNums.size()) {
            throw new KDBizException(ResManager.loadResFormat("维度简码字符串转换失败%1-%2",
                    "MembPermRecordUtil_1", "epm-eb-common", SerializationUtils.toJsonString(dimNums), SerializationUtils.toJsonString(dimSortNums)));
        }
        return dimSortNums;
    }


    /**
     *
     * @param dimShortNums
     * @param like true 转换成like查询的格式，比如!a!%!b!；
     *             false 转换成!a!!b!的格式
     * @return
     */
    public static String getDimShortNumsStr(List<String> dimShortNums, boolean like) {
        StringBuilder sb = new StringBuilder();
        if (dimShortNums != null) {
            for (String dimShortNum : dimShortNums) {
                sb.append('!').append(dimShortNum).append('!');
                if (like) {
                    sb.append('%');
                }
            }
            if (like) {
                sb.setLength(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * Encodes one short number in the same wrapped form, for example "E" becomes "!E!".
     */
    public static String getDimShortNumsStr(String dimShortNum) {
        return "!" + dimShortNum + "!";
    }


    /**
     * Every second '!' closes a token. For example, "!a!!b!" gives ["a","b"], or ["!a!","!b!"]
     * with needSign. Text between a closing and the next opening '!', such as the % of a like
     * pattern, is kept at the start of the next token.
     */
    public static List<String> getDimShortNumsByStr(String dimShortNumStr, boolean needSign) {
        List<String> shortNums = new ArrayList<>(16);
        int length = dimShortNumStr.length();
        StringBuilder sb =new StringBuilder();
        boolean matchSign = false;
        for (int seq = 0; seq <  length; seq++) {
            char word = dimShortNumStr.charAt(seq);
            if (word == '!') {
                if (needSign) {
                    sb.append(word);
                }
                if (matchSign) {
                    shortNums.add(sb.toString());
                    sb.setLength(0);
                    matchSign = false;
                } else {
                    matchSign = true;
                }
            } else {
                sb.append(word);
            }
        }
        return shortNums;
    }

    /**
     * "!!" appears only where one wrapped short number ends and the next begins, so it marks two
     * or more dimensions.
     */
    public static boolean isMultiDim(String dimShortDimStr) {
        return dimShortDimStr != null &&  dimShortDimStr.contains("!!");
    }

    /**
     * True as soon as one requested type is not a data-permission type.
     */
    public static boolean hasNotDataPermType(List<DimMembPermType> permTypes) {
        boolean hasNotDataPermType = false;
        for (DimMembPermType permType : permTypes) {
            if (!permType.isDataPerm()) {
                hasNotDataPermType = true;
                break;
            }
        }
        return hasNotDataPermType;
    }

    /**
     * Fills allMember[i] with the candidate items for dimension i of one row and multiplies
     * descartesCount by each list size. It returns false when the row cannot contribute: an
     * unresolved member, a property with no members and no non-data permission, or a dimension
     * left with no candidates. memberRecords must be positionally aligned with dimTrees.
     */
    public static boolean selAllDimMember(List<MemberRecord> memberRecords, List<MemberTree> dimTrees, boolean containsChild, boolean containNotDataPerm,
                                          MemberPropCache memberPropCache, Count descartesCount, List<List<PermMemberItem>> allMember,
                                          Map<String, PermMemberItem> repMemberItems, Map<String, Set<Long>> memberFilter) {
        // 用于排重，避免重复添加自定义属性对应的成员
        Set<Long> existIds = new HashSet<>(16);
        // The outer list is created lazily once and then reused across rows, with each inner list
        // cleared below.
        if (allMember.isEmpty()) {
            for (int i = 0; i < dimTrees.size(); i++) {
                allMember.add(new ArrayList<>(16));
            }
        }
        for (int i = 0; i < dimTrees.size() && i < allMember.size(); i++) {
            MemberRecord memberRecord = memberRecords.get(i);
            MemberTree dimTree = dimTrees.get(i);
            List<PermMemberItem> members = allMember.get(i);
            members.clear();
            PermMemberItem repMemberItem = repMemberItems == null ? null : repMemberItems.get(dimTree.getDimNum());
            // 如果存在替换成员，则直接使用
            if (repMemberItem != null) {
                members.add(repMemberItem);
            } else {
                Set<Long> fMemberIds =  memberFilter == null ? null : memberFilter.get(dimTree.getDimNum());
                if (memberRecord.isMember()) {
                    Member member = dimTree.getMember(memberRecord.getId(), memberRecord.getViewId());
                    if (member == null) {
                        return false;
                    }
                    members.add(new PermMemberItem(true, member));
                    // 如果包含所有权限，将所有的子节点下的成员的记录增加到里面
                    if (containsChild || containNotDataPerm) {
                        // 不包括本身
                        member.iterateNoRoot(memb -> members.add(new PermMemberItem(true, memb, !containsChild)));
                    }
                } else {
                    // 获取成员属性对应的所有成员(自定义属性对应的成员)
                    CustomPropertyValue propertyValue = memberPropCache.getPropertyValue(memberRecord.getId());
                    if (propertyValue != null) {
                        Set<String> refMemberNums = memberPropCache.getRefMembers(dimTree.getDimNum(), propertyValue.getProp().getNumber(), propertyValue.getNumber());
                        if (refMemberNums == null || refMemberNums.isEmpty()) {
                            if (!containNotDataPerm) {
                                return false;
                            }
                        } else {
                            // 把所有的根成员id找出来，如果孩子包含根的话，需要过滤
                            for (String membNum : refMemberNums) {
                                Member member = dimTree.getMember(membNum);
                                if (member != null) {
                                    // 没有添加过
                                    if (!existIds.contains(member.getId())) {
                                        members.add(new PermMemberItem(true, member));
                                    }
                                    // With non-data permission, whole subtrees of the referenced
                                    // members are added and flagged to ignore data permission.
                                    // existIds is filled only in this case, so duplicates are
                                    // removed only then.
                                    if (containNotDataPerm) {
                                        existIds.add(member.getId());
                                        member.iterate(memb -> {
                                            if (existIds.add(memb.getId())) {
                                                members.add(new PermMemberItem(true, memb, true));
                                            }
                                        });
                                    }
                                }
                            }
                            existIds.clear();
                        }
                        if (containNotDataPerm) {
                            // 如果包含限制性属性，则把属性往后传
                            members.add(new PermMemberItem(false, propertyValue, true));
                        }
                    }
                    // 非限制性权限，会存在属性值对应不上成员的情况
                    if (members.isEmpty()) {
                        return false;
                    }
                }
                // The filter runs after the empty check, so it can leave a list empty. The product
                // then becomes 0, and parseMemberDKRJ enumerates nothing for the row.
                if (fMemberIds != null) {
                    Iterator<PermMemberItem> iterator = members.iterator();
                    while (iterator.hasNext()) {
                        if (!fMemberIds.contains(iterator.next().getId())) {
                            iterator.remove();
                        }
                    }
                }
            }
            descartesCount.setCount(descartesCount.getCount() * members.size());
        }
        return true;
    }

    // 按笛卡尔积遍历各维度成员的组合
    public static void parseMemberDKRJ(int allCount, List<MemberTree> dimTrees, List<List<PermMemberItem>> allMember,
                                          Function<MemberDKRJContext, Boolean> memberGroupConsumer) {
        Map<String, PermMemberItem> memberMap = Maps.newHashMapWithExpectedSize(dimTrees.size());
        int groupCount = 0;
        boolean ignoreDataPerm = false;
        while (allCount > groupCount) {
            memberMap.clear();
            ignoreDataPerm = false;
            int count = 1;
            for (int i = dimTrees.size() - 1; i >= 0; i--) {
                int index = groupCount / count;
                List<PermMemberItem> members = allMember.get(i);
                index = index % members.size();
                String dimNum = dimTrees.get(i).getDimNum();
                PermMemberItem memberItem = members.get(index);
                // If any chosen member asks to ignore data permission, the flag is set for this
                // combination.
                if (memberItem.isIgnoreDataPerm()) {
                   ignoreDataPerm = true;
                }
                memberMap.put(dimNum, memberItem);
                count = count * members.size();
            }
            MemberDKRJContext memberPermInfo = new MemberDKRJContext(memberMap, 0L, 0L, ignoreDataPerm);
            memberPermInfo.setIgnoreDataPerm(ignoreDataPerm);
            // 如果提前结束则退出
            if (!memberGroupConsumer.apply(memberPermInfo)) {
                return;
            }

            //如果出现删除行为，则进行处理，没有删除行为的话，正常递归加1
            String removeDimNum = memberPermInfo.getRemoveDim();
            if (removeDimNum != null && dimTrees.size() > 1) {
                int delAllCount = 1;
                int dimIndex = 0;
                count = 1;
                List<Integer> passedIndex = new ArrayList<>(dimTrees.size());
                boolean addOne = false;
                for (int i = dimTrees.size() - 1; i >= 0; i--) {
                    String dimNum = dimTrees.get(i).getDimNum();
                    List<PermMemberItem> members = allMember.get(i);
                    int index = groupCount / count;
                    index = index % members.size();
                    count = count * members.size();
                    if (removeDimNum.equals(dimNum)) {
                        members.remove(index);
                        dimIndex = i;
                        if (members.isEmpty()) {
                            return;
                        }
                    } else {
                        delAllCount = delAllCount * members.size();
                    }
                    // Carry handling: after the removal, the same index points at the next member.
                    // If it runs past the end it resets to 0 and carries into the next higher
                    // dimension, and a carry out of the first dimension ends the walk.
                    if (addOne) {
                        index++;
                    }
                    addOne = index >= members.size();
                    if (addOne) {
                        // 如果最高维度也走到头了
                        if (i == 0) {
                            return;
                        }
                        index = 0;
                    }
                    passedIndex.add(index);
                }
                // 需要减去之前组合的所有记录条数
                allCount = allCount - delAllCount;
                // Rebuilds the counter from the first dimension down to the removed one, using
                // each index times the product of the sizes after it. Dimensions after the removed
                // one restart at index 0.
                int newGroupCount = 0;
                dimIndex = dimTrees.size() - dimIndex - 1;
                for (int i = passedIndex.size() - 1; i >= 0; i--) {
                    int pIndex = passedIndex.get(i);
                    if (pIndex > 0) {
                        for (int j = dimTrees.size() - i; j < dimTrees.size(); j++) {
                            pIndex = pIndex * allMember.get(j).size();
                        }
                        newGroupCount = newGroupCount + pIndex;
                    }
                    if (i == dimIndex) {
                        break;
                    }
                }
                groupCount = newGroupCount;
            } else {
                groupCount++;
            }
        }
     }

    /**
     * Returns true when an earlier row already emitted this combination: a row of an earlier user,
     * or an earlier row of the current user, that overlaps the current row, covers the combination
     * by member or give match, and grants at least one requested type.
     */
    private static boolean checkPreRowContains(PermDataContext permDataContext, PermRowParseInfo rowParseInfo, Map<String, PermMemberItem> memberMap) {
        Map<Long, List<RefRowRecord>> allRefRowRecords = rowParseInfo.getAllRefRowRecords();
        if (allRefRowRecords == null || allRefRowRecords.isEmpty()) {
            return false;
        }
        Map<Long, List<RowRecord>> allPermRowRecords = permDataContext.getRowRecords();
        for (Map.Entry<Long, List<RowRecord>> entry : allPermRowRecords.entrySet()) {
            Long uid = entry.getKey();
            List<RefRowRecord> refRowRecords = allRefRowRecords.get(uid);
            if (refRowRecords != null) {
                List<RowRecord> rowRecords = entry.getValue();
                for (RefRowRecord refRowRecord : refRowRecords) {
                    // 如果遇到本身，说明到了当前行数据，则退出
                    if (uid.equals(rowParseInfo.getCurrentUid()) && refRowRecord.getSourceIndex() == rowParseInfo.getCurrRowIndex()) {
                        break;
                    }
                    RowRecord sourceRow = rowRecords.get(refRowRecord.getSourceIndex());
                    ContainResult containResult = checkRowAndGroupContains(sourceRow, permDataContext.getDimTrees(), memberMap, permDataContext.getMemberPropCache(), permDataContext.isHasNotDataPermType());
                    if ((containResult.isMatchMembPerm() || containResult.isMatchGivePerm()) &&
                            refRowRecord.isSourceHasPerm()) {
                        return true;
                    }
                }
            }
            // Users after the current one are not consulted, because their rows are applied
            // forward in parseDimMembGroup.
            if (uid.equals(rowParseInfo.getCurrentUid())) {
                break;
            }
        }
        return false;
    }

    /**
     * Starts from the current row's bits and walks users from the current one onward. Each
     * overlapping later row that covers the combination sets bits it grants and clears data bits
     * it lacks. The result is emitted per user with parseAllGroup, or once when all types are
     * present or the last user is reached.
     */
    private static void parseDimMembGroup(PermDataContext permDataContext, PermRowParseInfo rowParseInfo, MemberDKRJContext dkrjContext,
                                          Consumer<PermCheckResult> memberGroupConsumer) {
        Map<String, PermMemberItem> memberMap = dkrjContext.getGroupMembers();

        // 成员组忽略数据权限时，不计算数据权限类型
        boolean ignoreDataPerm = dkrjContext.isIgnoreDataPerm();
        byte permVal = 0;
        for (DimMembPermType permType : permDataContext.getPermTypes()) {
            if (ignoreDataPerm && permType.isDataPerm()) {
                continue;
            }
            permVal = permType.setPermValue(permVal, permType.hasPerm(rowParseInfo.getCurrentRowPermVal()));
        }

        // Types already granted to a user are added here when parseAllGroup is off, so later rows
        // cannot clear them.
        byte ignorePermType = 0;
        // 判断是否开始记录
        boolean begin = false;
        int index = 0;
        Map<Long, List<RowRecord>> allRowRecords = permDataContext.getRowRecords();
        Map<Long, List<RefRowRecord>> allRefRowRecords = rowParseInfo.getAllRefRowRecords();
        Long currentUid = rowParseInfo.getCurrentUid();
        PermCheckCallBackInfo permCheckCallBackInfo = null;
        for (Map.Entry<Long, List<RowRecord>> entry : allRowRecords.entrySet()) {
            Long uId = entry.getKey(); // 用户id
            index++;
            if (uId.equals(currentUid)) {
                begin = true;
            }
            if (begin) {
                List<RefRowRecord> refRowRecords;
                if (allRefRowRecords != null && (refRowRecords = allRefRowRecords.get(uId)) != null) {
                    List<RowRecord> rowRecords = entry.getValue();
                    boolean isSourceGroup = uId.equals(currentUid);
                    for (RefRowRecord refRowRecord : refRowRecords) {
                        // 相交的记录
                        boolean isSourceRecord = rowParseInfo.getCurrRowIndex() == refRowRecord.getSourceIndex();
                        // 如果是来源组，则只有记录相等的才处理
                        if (!isSourceRecord && isSourceGroup) {
                            continue;
                        }
                        RowRecord targetRow = rowRecords.get(refRowRecord.getTargetIndex());
                        ContainResult containResult = checkRowAndGroupContains(targetRow, permDataContext.getDimTrees(), memberMap, permDataContext.getMemberPropCache(), permDataContext.isHasNotDataPermType());
                        // 只按分配权限匹配时，不处理数据权限
                        if (containResult.isMatchMembPerm() || containResult.isMatchGivePerm()) {
                            for (DimMembPermType permType : permDataContext.getPermTypes()) {
                                // 忽略的所有权限都不做配置
                                if (permType.hasPerm(ignorePermType) || ((!containResult.isMatchMembPerm() && containResult.isMatchGivePerm() && permType.isDataPerm()))) {
                                    continue;
                                }
                                if (permType.hasPerm(targetRow.getPermVal())) {
                                    permVal = permType.setPermValue(permVal, true);
                                } else {
                                    if (permType.isDataPerm()) {
                                        permVal = permType.setPermValue(permVal, false);
                                    }
                                }
                            }
                        }
                    }
                }
                // Users that end with no bits are skipped without emitting. With parseAllGroup
                // off, the accumulated value carries over to the next user.
                if (permVal <= 0) {
                    continue;
                }
                // 判断是否拥有全部权限类型
                boolean hasAllPerm = true;
                for (DimMembPermType permType : permDataContext.getPermTypes()) {
                    if (!permType.hasPerm(permVal)) {
                        hasAllPerm = false;
                    } else {
                        if (!permDataContext.isParseAllGroup()) {
                            ignorePermType = permType.setPermValue(ignorePermType, true);
                        }
                    }
                }
                PermCheckResult checkResult = new PermCheckResult(permVal, uId, switchMemberItem(memberMap));
                checkResult.setDimShortNumStr(permDataContext.getDimShortNumStr());
                if (permDataContext.isParseAllGroup()) {
                    memberGroupConsumer.accept(checkResult);
                    // With parseAllGroup, each user's result starts again from 0 instead of from
                    // the current row's bits.
                    permVal = 0;
                    if (permCheckCallBackInfo == null) {
                        permCheckCallBackInfo = checkResult.getCallBackInfo();
                    }
                } else {
                    // 如果没有处理所有的权限或者用户没有处理到最后一个，则继续处理
                    if (!hasAllPerm && index != allRowRecords.size()) {
                        continue;
                    }
                    memberGroupConsumer.accept(checkResult);
                    if (permCheckCallBackInfo == null) {
                        permCheckCallBackInfo = checkResult.getCallBackInfo();
                    }
                    break;
                }
            }
        }
        // The first emitted result's callback can name a dimension to drop, and parseMemberDKRJ
        // reads it back through the context.
        if (permCheckCallBackInfo != null) {
            dkrjContext.setRemoveDim(permCheckCallBackInfo.getRemoveDim());
        }
    }

    /**
     * Converts combination items to MemberItem. Non-member items get no view and sequence 0, and a
     * view id is set only for members taken from a view.
     */
    private static Map<String, MemberItem> switchMemberItem(Map<String, PermMemberItem> memberMap) {
        Map<String, MemberItem> result = new HashMap<>();
        memberMap.forEach((dimNum, member) -> {
            Long viewId = member.isMember() && member.getMember().getViewOrDim() instanceof AbstractView ?  member.getMember().getViewOrDim().getId(): null;
            result.put(dimNum, new MemberItem(member.isMember(), member.getId(), viewId, member.isMember() ? member.getMember().getGlobalSeq() : 0));
        });
        return result;
    }

    /**
     * Checks whether targetRow covers the combination in every dimension present in memberMap. Two
     * flags are tracked: a member match, and a give match that also accepts coverage through a
     * property. A member-to-member mismatch fails both flags at once. A property row only loses
     * the member match if the member is not directly referenced. The give match is lost too only
     * when the row also carries non-data permission and the member is outside every referenced
     * subtree.
     */
    public static ContainResult checkRowAndGroupContains(RowRecord targetRow, List<MemberTree> dimTrees, Map<String, PermMemberItem> memberMap,
                                                         MemberPropCache memberPropCache, boolean hasNotDataPermType) {
        boolean noNotDataPerm = !hasNotDataPermType || !DimMembPermType.hasNotDataPerm(targetRow.getPermVal());
        boolean containsChild  = !noNotDataPerm || DimMembPermType.DATAPERMEXTENDS.hasPerm(targetRow.getPermVal());
        ContainResult result = new ContainResult(!noNotDataPerm, true);
        for (int i = 0; i < dimTrees.size(); i++) {
            MemberTree dimTree = dimTrees.get(i);
            MemberRecord memberRecord = targetRow.getMemberRecords().get(i);
            String dimNum = dimTree.getDimNum();
            PermMemberItem member = memberMap.get(dimNum);
            if (member != null) {
                if (memberRecord.isMember()) {
                    // 通过成员判断
                    if (!(member.isMember() && checkMembersContains(member.getMember(),
                            dimTree.getMember(memberRecord.getId(), memberRecord.getViewId()), false, containsChild))) {
                        result.setMatchMembPerm(false);
                        result.setMatchGivePerm(false);
                        return result;
                    }
                } else {
                    if (member.isMember()) {
                        // 通过属性成员判断
                        Set<String> memberNums = memberPropCache.getRefMemberNums(dimNum, memberRecord.getId());
                        if (memberNums == null) {
                            result.setMatchMembPerm(false);
                            result.setMatchGivePerm(false);
                            return result;
                        }
                        if (!memberNums.contains(member.getMember().getNumber())) {
                            result.setMatchMembPerm(false);
                            if (!noNotDataPerm && !checkMembAndRefMembsContains(memberNums, dimTree, member.getMember().getId())) {
                                result.setMatchGivePerm(false);
                                return result;
                            }
                        }
                    } else {
                        result.setMatchMembPerm(false);
                        // 通过属性值判断
                        if (!member.getPropVal().getId().equals(memberRecord.getId())) {
                            result.setMatchGivePerm(false);
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true if targetMemberId is any referenced member or a descendant of one. The counter
     * lets the iteration lambda report a hit and stop early. An empty id returns false.
     */
    private static boolean checkMembAndRefMembsContains(Set<String> memberNums, MemberTree dimTree, Long targetMemberId) {
        if (IDUtils.isEmptyLong(targetMemberId)) {
            return false;
        }
        Count count = new Count();
        for (String memberNum : memberNums) {
            Member member = dimTree.getMember(memberNum);
            if (member != null) {
                member.iterateAll(memb -> {
                    if (targetMemberId.equals(memb.getId())) {
                        count.addOne();
                        return false;
                    }
                    return true;
                });
                if (count.getCount() > 0) {
                    return true;
                } else {
                    count.setCount(0);
                }
            }
        }
        return false;
    }

    /**
     * Pairs every row with every row after it: later rows of the same user (start index j), and
     * all rows of later users (start index -1, so from 0). For example, U1[r0,r1] and U2[s0] give
     * the pairs (r0,r1), (r0,s0) and (r1,s0). The results are keyed by row id and then by the
     * other user's id.
     */
    public static Map<Long, Map<Long, List<RefRowRecord>>> buildRefPermRecordOnRow(PermDataContext permDataContext) {
        Map<Long, List<RowRecord>> rowRecords = permDataContext.getRowRecords();
        if (rowRecords == null) {
            return new HashMap<>(1);
        }
        int size = rowRecords.size();
        Map<Long, Map<Long, List<RefRowRecord>>> allRefRowRecords = new HashMap<>(size);
        List<Long> allUserIds = new ArrayList<>(rowRecords.keySet());
        for (int i = 0; i < size; i++) {
            Long uId = allUserIds.get(i);
            List<RowRecord> sourceGroup = rowRecords.get(uId);
            for (int j = 0; j < sourceGroup.size(); j++) {
                RowRecord sourceRow = sourceGroup.get(j);
                // 源用户，和第一个交叉行
                int beginTargetIndex = j;
                for (int z = i; z < size; z++) {
                    Long tUid = allUserIds.get(z);
                    List<RowRecord> targetGroup = rowRecords.get(tUid);
                    buildRefPermRecordOnRow(permDataContext, sourceRow, allRefRowRecords, beginTargetIndex, j, uId, tUid, targetGroup);
                    beginTargetIndex = -1;
                }
            }
        }
        return allRefRowRecords;
    }

    /**
     * One RefRowRecord per overlapping pair is stored under both row ids, each time keyed by the
     * other row's user. Each record carries both indices and whether each row grants any requested
     * type.
     */
    private static void buildRefPermRecordOnRow(PermDataContext permDataContext, RowRecord sourceRow, Map<Long, Map<Long, List<RefRowRecord>>> allRefRowRecords,
                                                int beginTargetIndex, int sourceRowIndex, Long sourceUserId, Long targetUserId, List<RowRecord> rowRecords) {
        int size = rowRecords.size();
        for (int i = beginTargetIndex + 1; i < size; i++) {
            RowRecord targetRow = rowRecords.get(i);
            if (checkRowsContains(sourceRow, targetRow, permDataContext.getDimTrees(), permDataContext.getMemberPropCache(), permDataContext.isHasNotDataPermType())) {
                RefRowRecord refRowRecord = new RefRowRecord(sourceRowIndex, i, checkRowHasPerm(sourceRow, permDataContext.getPermTypes()), checkRowHasPerm(targetRow, permDataContext.getPermTypes()));
                allRefRowRecords.computeIfAbsent(sourceRow.getRowId(), key -> new HashMap<>(16)).computeIfAbsent(targetUserId, key -> new LinkedList<>()).add(refRowRecord);
                allRefRowRecords.computeIfAbsent(targetRow.getRowId(), key -> new HashMap<>(16)).computeIfAbsent(sourceUserId, key -> new LinkedList<>()).add(refRowRecord);
            }
        }
    }

    /**
     * True when the row grants at least one requested type.
     */
    private static boolean checkRowHasPerm(RowRecord sourceRow, List<DimMembPermType> permTypes) {
        for (DimMembPermType permType : permTypes) {
            if (permType.hasPerm(sourceRow.getPermVal())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares rows within one list and records on row i the index of each later row that overlaps
     * it.
     */
    public static void buildRefPermRecordInside(List<RowRecord> rowRecords, List<MemberTree> dimTrees, MemberPropCache memberPropCache, boolean hasNotDataPermType) {
        int size = rowRecords.size();
        for (int i = 0; i < size - 1; i++) {
            RowRecord sourceRow = rowRecords.get(i);
            for (int j = i + 1; j < size; j++) {
                RowRecord targetRow = rowRecords.get(j);
                if (checkRowsContains(sourceRow, targetRow, dimTrees, memberPropCache, hasNotDataPermType)) {
                    sourceRow.addRefRowIndex(j);
                }
            }
        }
    }

    /**
     * Returns trees in the order of dimNums, without view restriction.
     */
    public static List<MemberTree> getDimViews(Collection<String> dimNums, IModelCacheHelper modelCacheHelper, Long bizModelId) {
        List<MemberTree> dimTrees = new ArrayList<>(dimNums.size());
        getDimViews(dimNums, modelCacheHelper, bizModelId, null, (tree, dimNum) -> dimTrees.add(tree));
        return dimTrees;
    }

    /**
     * Restricts each dimension's tree to the given view ids where an entry exists.
     */
    public static List<MemberTree> getDimViews(Collection<String> dimNums, Map<String, Set<Long>> refViewIds, IModelCacheHelper modelCacheHelper, Long bizModelId) {
        List<MemberTree> dimTrees = new ArrayList<>(dimNums.size());
        getDimViews(dimNums,  modelCacheHelper, bizModelId, refViewIds, (tree, dimNum) -> dimTrees.add(tree));
        return dimTrees;
    }



    /**
     * Returns the trees keyed by dimension number.
     */
    public static Map<String, MemberTree> getDimViewMap(Collection<String> dimNums, IModelCacheHelper modelCacheHelper, Long bizModelId) {
        Map<String, MemberTree> result = new HashMap<>(dimNums.size());
        getDimViews(dimNums, modelCacheHelper, bizModelId, null, (tree, dimNum) -> result.put(dimNum, tree));
        return result;
    }

    private static void getDimViews(Collection<String> dimNums, IModelCacheHelper modelCacheHelper, Long bizModelId, Map<String, Set<Long>> refViewIds,
                                    BiConsumer<MemberTree, String> treeConsumer) {

        for (String dimNum : dimNums) {
            Set<Long> refViewIdSet = refViewIds == null ? null : refViewIds.get(dimNum);

            // Sorting the view ids makes the cache key independent of set order. Without views,
            // "0" is used.
            String viewStr = refViewIdSet == null ? "0" : SerializationUtils.toJsonString(refViewIdSet.stream().sorted().collect(Collectors.toList()));

            String cacheKey = "DImView_" + modelCacheHelper.getModelobj().getNumber() + "_" + bizModelId + "_" + viewStr + "_" + dimNum;

            // Trees are cached for the thread under model number, business model, views and
            // dimension, so repeated parsing in one thread reuses them. An unknown dimension
            // raises a business exception.
            MemberTree memberTree = (MemberTree) ThreadCache.get(cacheKey, () -> {
                Dimension dimension = modelCacheHelper.getDimension(dimNum);

                if (dimension == null) {
                    throw new KDBizException(ResManager.loadResFormat("获取维度%1失败", "DimMembPermUtil_1", "epm-eb-common", dimNum));
                }
                // Account in BGMD models always uses an account tree bound to the business model,
                // and refViewIdSet is ignored.
                if (SysDimensionEnum.Account.getNumber().equals(dimNum) && modelCacheHelper.getModelobj().isModelByBGMD()) {
                    return new AccountMemberTree(dimension, bizModelId);
                }
                MemberTree _memberTree;
                if (refViewIdSet != null) {
                    _memberTree = new MemberTree(dimension, refViewIdSet);
                } else {
                    _memberTree = new MemberTree(dimension, bizModelId);
                }
                return _memberTree;
            });
            treeConsumer.accept(memberTree, dimNum);
        }
    }

    /**
     * Two distinct rows with the same record count overlap when, in every dimension, their member
     * sets intersect. Each row's set is its member, widened by descendants under DATAPERMEXTENDS
     * or non-data permission, or the members referenced by its property. The same row, or rows of
     * unequal length, never overlap.
     */
    private static boolean checkRowsContains(RowRecord row1, RowRecord row2, List<MemberTree> dimTrees, MemberPropCache memberPropCache, boolean checkMemberChildByProp) {
        List<MemberRecord> memberRecords1 = row1.getMemberRecords();
        List<MemberRecord> memberRecords2 = row2.getMemberRecords();
        // 同一行不需要处理
        if (memberRecords1.size() == memberRecords2.size() &&
                memberRecords1.size() >= dimTrees.size() && row1 != row2) {
            boolean checkMemberChildByProp1 = checkMemberChildByProp && DimMembPermType.hasNotDataPerm(row1.getPermVal());
            boolean checkMemberChildByProp2 = checkMemberChildByProp && DimMembPermType.hasNotDataPerm(row2.getPermVal());
            boolean containsChild1 = checkMemberChildByProp1 || DimMembPermType.DATAPERMEXTENDS.hasPerm(row1.getPermVal());
            boolean containsChild2 = checkMemberChildByProp2 || DimMembPermType.DATAPERMEXTENDS.hasPerm(row2.getPermVal());
            for (int i = 0; i < dimTrees.size(); i++) {
                MemberTree dimTree = dimTrees.get(i);
                MemberRecord memberRecord1 = memberRecords1.get(i);
                MemberRecord memberRecord2 = memberRecords2.get(i);
                if (memberRecord1.isMember() && memberRecord2.isMember()) {
                    Member member1 = dimTree.getMember(memberRecord1.getId(), memberRecord1.getViewId());
                    Member member2 = dimTree.getMember(memberRecord2.getId(), memberRecord2.getViewId());
                    if (!checkMembersContains(member1, member2, containsChild1, containsChild2)) {
                        return false;
                    }
                } else if (memberRecord1.isMember() && !memberRecord2.isMember()) {
                    Member member1 = dimTree.getMember(memberRecord1.getId(), memberRecord1.getViewId());
                    Set<String> refMemberNums = memberPropCache.getRefMemberNums(dimTree.getDimNum(), memberRecord2.getId());
                    if (!checkMembAndRefMembsContains(member1, refMemberNums, containsChild1, checkMemberChildByProp2, dimTree)) {
                        return false;
                    }
                } else if (!memberRecord1.isMember() && memberRecord2.isMember()) {
                    Member member2 = dimTree.getMember(memberRecord2.getId(), memberRecord2.getViewId());
                    Set<String> refMemberNums = memberPropCache.getRefMemberNums(dimTree.getDimNum(), memberRecord1.getId());
                    if (!checkMembAndRefMembsContains(member2, refMemberNums, containsChild2, checkMemberChildByProp1, dimTree)) {
                        return false;
                    }
                } else {
                    Set<String> refMemberNums1 = memberPropCache.getRefMemberNums(dimTree.getDimNum(), memberRecord1.getId());
                    Set<String> refMemberNums2 = memberPropCache.getRefMemberNums(dimTree.getDimNum(), memberRecord2.getId());
                    if (!checkMemberSetContains(refMemberNums1, refMemberNums2, checkMemberChildByProp1, checkMemberChildByProp2, dimTree)) {
                        return false;
                    }
                }
            }
            return true;
        }

        return false;
    }

    /**
     * With containsChild, returns true if member1 or any of its descendants is referenced, and the
     * iteration stops at the first hit, so the count is 0 or 1. Otherwise only member1's own
     * number is tested.
     */
    public static boolean checkMembAndRefMembsContains(Member member1, Set<String> refMemberNums, boolean containsChild) {
        Count count = new Count();
        if (containsChild) {
            member1.iterateAll(member -> {
                if (refMemberNums.contains(member.getNumber())) {
                    count.addOne();
                    return false;
                }
                return true;
            });
            return count.getCount() == 1;
        }  else {
            return refMemberNums.contains(member1.getNumber());
        }
    }

    /**
     * Expands each side with descendants when its flag is set, then tests for any common member
     * number. A null or empty side returns false.
     */
    public static boolean checkMemberSetContains(Set<String> refMemberNums1, Set<String> refMemberNums2,
                                                 boolean checkAllChild1, boolean checkAllChild2, MemberTree memberTree) {
        if (refMemberNums1 != null && refMemberNums2 != null
                && !refMemberNums2.isEmpty() && !refMemberNums1.isEmpty()) {
            refMemberNums1 = addAllRefChildMember(checkAllChild1, refMemberNums1, memberTree);
            refMemberNums2 = addAllRefChildMember(checkAllChild2, refMemberNums2, memberTree);
            return !Collections.disjoint(refMemberNums1, refMemberNums2);
        }
        return false;
    }

    /**
     * Returns a new set holding the referenced members' subtrees plus the original numbers, and
     * leaves the input set unchanged. Without the flag, or when no referenced member is in the
     * tree, the input is returned as is.
     */
    public static Set<String> addAllRefChildMember(boolean addAllChild, Set<String> refMemberNums, MemberTree memberTree) {
        if (addAllChild) {
            Set<String> refMemberNums1 = new HashSet<>(16);
            for (String memberNum : refMemberNums) {
                Member member = memberTree.getMember(memberNum);
                if (member != null) {
                    member.iterate(memb -> refMemberNums1.add(memb.getNumber()));
                }
            }
            // 找出所有的孩子
            if (refMemberNums1.size() > 0) {
                refMemberNums1.addAll(refMemberNums);
                refMemberNums = refMemberNums1;
            }
        }
        return refMemberNums;
    }

    /**
     * Returns false for a null member or an empty reference set. Otherwise it widens the
     * references with subtrees when containNotDataPerm is set, then tests member1 and, with
     * containsChild, its descendants.
     */
    public static boolean checkMembAndRefMembsContains(Member member1, Set<String> refMemberNums, boolean containsChild, boolean containNotDataPerm, MemberTree memberTree) {
        if (member1 != null && refMemberNums != null && !refMemberNums.isEmpty()) {
            refMemberNums = addAllRefChildMember(containNotDataPerm, refMemberNums, memberTree);
            return checkMembAndRefMembsContains(member1, refMemberNums, containsChild);
        }
        return false;
    }


    /**
     * Equal ids always contain each other. Otherwise one member is located in the other's tree so
     * both are compared in the same hierarchy, and members at the same level cannot contain one
     * another. The member with the smaller level is the ancestor, and its flag decides the result.
     */
    public static boolean checkMembersContains(Member member1, Member member2, boolean containsChild1, boolean containsChild2) {
        if (member1 != null && member2 != null) {
            // 相等肯定是包含的
            if (member1.getId().equals(member2.getId())) {
                return true;
            } else {
                // 如果都只包含自身，则表示不会相交
                if (!containsChild1 && !containsChild2) {
                    return false;
                }
                // 在对方所在的树中查找成员
                Member _member = member1.getViewOrDim().getMember(member2.getId());
                if (_member == null) {
                    _member = member2.getViewOrDim().getMember(member1.getId());
                    if (_member == null) {
                        return false;
                    }
                    member1 = _member;
                } else {
                    member2 = _member;
                }
                // 如果层级一样肯定没有相交
                if (member1.getLevel() == member2.getLevel()) {
                    return false;
                } else {
                    // 找出父节点
                    String longNum1;
                    String longNum2;
                    // 层级小的一方作为父节点，使用其包含子节点标记
                    if (member1.getLevel() > member2.getLevel()) {
                        longNum1 = member2.getLongNumber();
                        longNum2 = member1.getLongNumber();
                        containsChild1 = containsChild2;
                    } else {
                        longNum1 = member1.getLongNumber();
                        longNum2 = member2.getLongNumber();
                    }
                    // The ancestor's long number must be a prefix of the descendant's and be
                    // followed by '!'. For example, "A!B" against "A!B!C" matches at '!', while
                    // "A!B" against "A!BC" finds 'C' and returns false.
                    int index = 0;
                    for (; index < longNum1.length() && index < longNum2.length(); index++) {
                        if (longNum1.charAt(index) != longNum2.charAt(index)) {
                           return false;
                        }
                    }
                    return longNum2.charAt(index) == '!' && containsChild1;
                }
            }
        }
        return false;
    }

     /**
      * Tests whether targetNumber equals a whole "!"-separated segment of sourceLongNumber after
      * beginIndex, which points just before the first segment to inspect. For example, "A!BC!D"
      * from -1 finds "D" and returns true at the string end, but not "B", because "BC" continues
      * past it.
      */
     public static boolean checkMemberNumberContains(String sourceLongNumber, int beginIndex, String targetNumber) {
        if (sourceLongNumber != null && targetNumber != null) {
            int numLength = targetNumber.length();
            int longNumLength = sourceLongNumber.length();
            nextSegment:
            while (true) {
                beginIndex++;
                for (int i = 0; i < numLength; i++) {
                    if (beginIndex >= longNumLength) {
                        return false;
                    }
                    if (targetNumber.charAt(i) != sourceLongNumber.charAt(beginIndex)) {
                        // 跳到下一个分隔符
                        while (beginIndex < longNumLength && sourceLongNumber.charAt(beginIndex) != '!') {
                            beginIndex++;
                        }
                        continue nextSegment;
                    }
                    beginIndex++;
                }
                if (beginIndex == longNumLength || sourceLongNumber.charAt(beginIndex) == '!') {
                    return true;
                }
                while (beginIndex < longNumLength && sourceLongNumber.charAt(beginIndex) != '!') {
                    beginIndex++;
                }
            }
        }
        return false;
    }

    /**
     * Maps each top-level view group to its view ids for the dimension, cached per thread. A view
     * whose group has a parent is filed under that parent, so views in subgroups are merged into
     * their parent group.
     */
    public static Map<Long, Set<Long>> getAllViewAndGroupFromCache(Long modelId, Long dimensionId) {
         return (Map<Long, Set<Long>>)ThreadCache.get("ViewAndGroup_" + modelId +"_" + dimensionId, () -> {
             // key viewGid value viewIds
            Map<Long, Set<Long>> viewGroupMapView = new HashMap<>(16);
            QFBuilder qb = new QFBuilder("model", "=", modelId);
            qb.add("dimension", "=", dimensionId);
            DynamicObjectCollection viewObjs = QueryServiceHelper.query("eb_dimensionview",
                    "id,viewgroup,viewgroup.parent", qb.toArrays());
            for (DynamicObject obj : viewObjs) {
                Long viewId = obj.getLong("id");
                Long viewGroupPId = obj.getLong("viewgroup.parent");
                Long viewGroupId;
                if (IDUtils.isNotEmptyLong(viewGroupPId)) {
                    viewGroupId = viewGroupPId;
                } else {
                    viewGroupId = obj.getLong("viewgroup");
                }
                viewGroupMapView.computeIfAbsent(viewGroupId, key -> new HashSet<>(16)).add(viewId);
            }
            return viewGroupMapView;
        });
    }

    // 未指定视图时，非EB模型按业务模型取视图，未指定业务模型则取维度默认视图
    public static Long switchViewId(Long modelId, Long bizCtrlRangeId, String dimensionNumber, Long currentViewId) {
        if (IDUtils.isEmptyLong(currentViewId)) {
            IModelCacheHelper cacheHelper = ModelCacheContext.getOrCreate(modelId);
            Model modelObj = cacheHelper.getModelobj();
            if (!modelObj.isModelByEB()) {
                if (IDUtils.isEmptyLong(bizCtrlRangeId)) {
                    return cacheHelper.getDefaultViewIdOnDim(dimensionNumber);
                } else {

                    return cacheHelper.getViewByBusModelAndDimNumber(bizCtrlRangeId, dimensionNumber);
                }
            }
        }
        return currentViewId;
    }
}
