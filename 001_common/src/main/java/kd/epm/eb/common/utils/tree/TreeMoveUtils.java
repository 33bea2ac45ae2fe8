/*
 * Moves selected nodes from a source tree into one selected node of a target tree on a form, and
 * moves newly added nodes back out again. Move runs the workflow: move() first calls
 * beforeMoveCheck, which through getCanMove fills Move's collections (movable ids, numbers and
 * names, illegal ids, duplicates) and fixes the target node. Only then does doMove attach the
 * nodes, using the children that getCanMove gathered. AbstractMove resolves the tree controls and
 * root nodes lazily and keeps the roots and the moved ids and numbers in the page cache, so later
 * requests can rebuild that state. MoveParam is the mutable settings object that every step reads;
 * it also carries the callbacks for loading children, checking permission and vetoing a move back.
 */
package kd.epm.eb.common.utils.tree;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.constant.BgConstant;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.NumberCheckUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.TreeNodeUtils;
import kd.epm.eb.common.utils.compress.CompressParams;

import org.jetbrains.annotations.NotNull;

/**
 * Only groups the three nested types below and holds no state of its own.
 */
public class TreeMoveUtils {

    /**
     * Each instance serves one operation: get builds it, then move or remove runs. The collections
     * below are filled during validation and nothing in this class clears them, so reusing an
     * instance keeps the results of earlier calls.
     */
    public static class Move extends AbstractMove {

        /**
         * Keyed by selected node id. The value is what getChildrenNode returned: either the
         * childFunction result or a one-element list holding the node itself. doMove reads it to
         * rebuild the subtree it attaches.
         */
        private final Map<String, List<TreeNode>> childrenMap = Maps.newLinkedHashMap();


        /**
         * Maps node id to number for every node that passed checkNodeNumber and checkNodeName, in
         * the order found. Its keys drive source coloring and the moved-id cache; its values feed
         * the moved-number cache.
         */
        private final Map<String, String> canMoveIds = Maps.newLinkedHashMap();
        /**
         * Parallel to canMoveIds, mapping the same ids to names.
         */
        private final Map<String, String> canMoveIdNames = Maps.newLinkedHashMap();
        /**
         * Numbers of the movable nodes. They go into the target "number in" query and are matched
         * against the target node's descendants.
         */
        private final Set<String> canMoveNumbers = Sets.newLinkedHashSet();
        /**
         * Names of the movable nodes. They go into the target "name in" query, and a failed add
         * here is how a repeated name is detected.
         */
        private final Set<String> canMoveNames = Sets.newLinkedHashSet();
        /**
         * Names that occur more than once among the movable nodes. They are recorded only while
         * hasVerifyName() is true, and any entry blocks the move.
         */
        private final Set<String> repeatNames = Sets.newHashSet();
        /**
         * Ids that are excluded ("0", "root") or that fail the number or name rule. They block the
         * move unless ignOffSpecification is set, in which case doMove passes them to filterNodes.
         */
        private final Set<String> illegalSelectIds = Sets.newLinkedHashSet();
        /**
         * Numbers that already exist in the target entity, plus numbers of nodes already recorded
         * in the moved id or number caches.
         */
        private final Set<String> existNumbers = Sets.newLinkedHashSet();
        private final Set<String> existNames = Sets.newLinkedHashSet();
        /**
         * These three fields are set only when the target entity is the account member tree model,
         * and they select the "other dataset" tip in beforeMoveCheck.
         */
        private boolean otherDataset = false;
        private String otherAccountNumber = null;
        private String otherAccountName = null;

        /**
         * Both limits start at 50. At the end of a successful beforeMoveCheck they are overwritten
         * with the max lengths of the target entity's name and number text properties.
         */
        private int MAX_NUMBER_LENGTH = 50;
        private int MAX_NAME_LENGTH = 50;


        /**
         * The constructor is private, so this factory is the only way to build a Move.
         */
        public static Move get(@NotNull IFormView formView, @NotNull IDataModel dataModel, @NotNull MoveParam moveParam) {
            return new Move(formView, dataModel, moveParam);
        }

        private Move(IFormView formView, IDataModel dataModel, MoveParam moveParam) {
            super(formView, dataModel, moveParam);
        }

        /**
         * 移动成员
         */
        public void move() {
            // Validation also fills the collections and the target selected node that doMove
            // depends on, so doMove must not run without it. On any failed check a tip has already
            // been shown and nothing moves.
            if (beforeMoveCheck()) {
                doMove();
            }
        }

        /**
         * 全部移动
         */
        public void moveAll() {
            // Same path as move(). Which nodes are taken depends only on the selection and on the
            // include flags in MoveParam.
            move();
        }

        /**
         * 实际移动成员
         */
        protected void doMove() {
            // Set by beforeMoveCheck. It is the node from the target root, which may differ from
            // the object held in the view's selection state.
            TreeNode targetSelectedNode = getTargetSelectedNode();

            // A target node flagged isNew is one placed by an earlier move, so it skips the
            // permission and business checks. Otherwise the business check runs only when
            // permission passes. A non-empty message is shown as a tip, while a denied permission
            // returns with no tip from this method.
            if (!checkNewNode(targetSelectedNode)) {
                boolean checkPerm = checkManagePerm(targetSelectedNode);
                if (checkPerm) {
                    String checkBiz = checkCanAddNew(targetSelectedNode);
                    if (StringUtils.isNotEmpty(checkBiz)) {
                        getView().showTipNotification(checkBiz);
                        return;
                    }
                }
                if (!checkPerm) {
                    return;
                }
            }
            // 目标节点下级尚未加载时，先加载一级下级
            if (targetSelectedNode.getChildren() != null && targetSelectedNode.getChildren().isEmpty() &&
                    getMoveParam().stepFunction != null) {
                // The children list is non-null but empty when the node's lower level has not been
                // loaded yet, and null lists are left alone. stepFunction receives a fresh
                // MoveParam with currentNode set to the target node and currentTarget false.
                MoveParam _moveParam = new MoveParam(targetSelectedNode, false);

                List<TreeNode> children = getMoveParam().stepFunction.apply(_moveParam);

                if (children != null) {
                    targetSelectedNode.addChildren(children);
                    getTargetTree().updateNode(targetSelectedNode);
                }
            }

            // Reads the selection the same way beforeMoveCheck did, so both passes see the same
            // nodes.
            List<TreeNode> selectNodes = getSelectedNodes(getSourceTree());

            // Ids are added before their node is processed, so a selected parent is only detected
            // for a child that comes after it in the selection order.
            Set<String> _selectNodeIds = Sets.newLinkedHashSet();
            for (TreeNode _node : selectNodes) {
                _selectNodeIds.add(_node.getId());

                // Null when getCanMove never called getChildrenNode for this id, which happens
                // when the id was excluded or the node could not be resolved. Such nodes go
                // through the single-node path below.
                List<TreeNode> children = getChildrenMap().get(_node.getId());

                if (children != null) {
                    List<TreeNode> roots;

                    // All three branches color the nodes built from cloneNode's result with
                    // moveColor. They differ only in the isSystem property: left untouched for
                    // isEb, written as TRUE_STR for isSystemBase, and as FALSE_STR otherwise.
                    if (getMoveParam().isEb) {
                        roots = TreeNodeUtils.createTree(TreeNodeUtils.cloneNode(children),
                                (kd.bos.dataentity.Consumer<TreeNode>) node -> {
                                    node.setColor(getMoveParam().moveColor);
                                });
                    } else if (getMoveParam().isSystemBase) {
                        roots = TreeNodeUtils.createTree(TreeNodeUtils.cloneNode(children),
                                (kd.bos.dataentity.Consumer<TreeNode>) node -> {
                                    node.setColor(getMoveParam().moveColor);
                                    TreeNodeUtils.writeProperties("isSystem", BgConstant.TRUE_STR, node);
                                });
                    } else {
                        roots = TreeNodeUtils.createTree(TreeNodeUtils.cloneNode(children),
                                (kd.bos.dataentity.Consumer<TreeNode>) node -> {
                                    node.setColor(getMoveParam().moveColor);
                                    TreeNodeUtils.writeProperties("isSystem", BgConstant.FALSE_STR, node);
                                });
                    }

                    // 只保留以当前选中节点为根的树
                    roots = roots.stream().filter(n -> StringUtils.equals(_node.getId(), n.getId()))
                            .collect(Collectors.toList());

                    // With checks relaxed, the illegal ids and existing numbers and names did not
                    // block the move. Instead they are handed to filterNodes together with the
                    // roots.
                    if (getMoveParam().ignOffSpecification) {
                        roots = TreeNodeUtils.filterNodes(roots, getIllegalSelectIds(), getExistNumbers(),
                                getExistNames());
                    }

                    // The parent was selected too, so its subtree is already attached. For
                    // example, select A, then its child B: A's tree goes under the target node,
                    // and B's roots are re-parented to A and added to the A found under the target
                    // node. If A cannot be found there, B's roots are not attached.
                    if (_selectNodeIds.contains(_node.getParentid())) {
                        roots.forEach(c -> c.setParentid(_node.getParentid()));
                        TreeNode _parent = targetSelectedNode.getTreeNode(_node.getParentid());
                        if (_parent != null) {
                            _parent.addChildren(roots);
                        }
                    } else {
                        roots.forEach(c -> c.setParentid(targetSelectedNode.getId()));
                        targetSelectedNode.addChildren(roots);
                    }
                    // Skips the single-node fallback, because this node was already placed through
                    // its rebuilt tree.
                    continue;
                }

                // 没有收集到下级时直接移动当前节点
                _node.setColor(getMoveParam().moveColor);
                // Fallback path: the selected node object itself, not a rebuilt copy, is
                // recolored, re-parented and attached.
                _node.setParentid(targetSelectedNode.getId());
                targetSelectedNode.addChild(_node);

            }

            // The view is refreshed once for all additions and then expanded so the moved nodes
            // are visible.
            getTargetTree().updateNode(targetSelectedNode);
            getTargetTree().expand(targetSelectedNode.getId());

            // Colors every key of canMoveIds in the source tree and then stores the source root
            // back in the page cache. Without that, the next request would read the uncolored
            // tree.
            if (getMoveParam().showMoveColor) {
                //并没有判断这些ID在当前树上的状态 全部写成颜色
                TreeNodeUtils.setColor(getSourceRoot(), getCanMoveIds().keySet(),
                        getMoveParam().moveColor, getSourceTree());

                cacheSourceRoot(getSourceRoot());
            }
            // Stored on every move, so that a later request without a targetRoot parameter sees
            // the added nodes through getTargetRoot.
            cacheTargetRoot(getTargetRoot());

            // Adds to the page-cache sets that getCanMove checks on the next move, so a node moved
            // once counts as existing. cacheMoveNodeData writes only while showMoveColor is true.
            cacheMoveNodeIds(getCanMoveIds().keySet());
            cacheMoveNodeNumbers(getCanMoveIds().values());

            // Clears the source check marks and updates the page-cache selection under
            // SOURCE_SELECTED_CACHE_KEY for the same ids.
            unCheckNode(new ArrayList<>(_selectNodeIds));

        }

        /**
         * 检查当前选中节点 是否为新增成员
         */
        protected boolean checkNewNode(TreeNode targetFocusNode) {
            // True only when the "isNew" property equals "1"; a missing or different value gives
            // false.
            return StringUtils.equals("1", (String) TreeNodeUtils.getNodeProperties("isNew", targetFocusNode));
        }

        /**
         * 检查当前选中的源树节点 是否为会计科目大类
         */
        protected boolean checkAccountTypeNode(TreeNode treeNode) {
            // True only when the "isType" property equals "1". beforeMoveCheck uses it to refuse
            // account type nodes when isAccount is set.
            return StringUtils.equals("1", (String) TreeNodeUtils.getNodeProperties("isType", treeNode));
        }

        /**
         * 取消源树节点的选择状态
         */
        protected void unCheckNode(Collection<String> selectedNodeIds) {
            // Nothing to do when there is no source tree control (SOURCE_TREE_KEY null) or no ids
            // were passed.
            if (getSourceTree() == null || CollectionUtils.isEmpty(selectedNodeIds)) {
                return;
            }
            List<String> _selectedNodeIds = new ArrayList<>(selectedNodeIds);
            TreeView treeView = getSourceTree();
            if (treeView != null)
            {
                treeView.uncheckNodes(_selectedNodeIds);
            }
            // Passes the same ids and the flag false to cacheSelectedNodeId, under the key
            // SOURCE_SELECTED_CACHE_KEY.
            TreeNodeUtils.cacheSelectedNodeId(getView().getPageCache(), getMoveParam().SOURCE_SELECTED_CACHE_KEY,
                    _selectedNodeIds, false);
        }

        /**
         * 检查移动权限
         */
        protected boolean checkManagePerm(TreeNode targetFocusNode) {
            // When the check is enabled but no manageFunction is set, the result is false, so the
            // move is refused.
            if (!getMoveParam().checkMangePermission) {
                return true;
            }

            return getMoveParam().manageFunction != null ? getMoveParam().manageFunction.apply(targetFocusNode) : false;
        }

        /**
         * 检查是否允许新增
         */
        protected String checkCanAddNew(TreeNode targetFocusNode) {
            // A null or empty result means adding is allowed; any other text is the tip that
            // doMove shows.
            return getMoveParam().checkBizFunction != null ? getMoveParam().checkBizFunction.apply(targetFocusNode) : null;
        }


        protected Map<String, List<TreeNode>> getChildrenMap() {
            return childrenMap;
        }

        protected Map<String, String> getCanMoveIds() {
            return canMoveIds;
        }

        protected Map<String, String> getCanMoveIdNames() {
            return canMoveIdNames;
        }


        protected Set<String> getCanMoveNumbers() {
            return canMoveNumbers;
        }

        /**
         * Returns the live set, so callers that change it change later validation too.
         */
        public Set<String> getCanMoveNames() {
            return canMoveNames;
        }

        public Set<String> getRepeatNames() {
            return repeatNames;
        }

        public Set<String> getIllegalSelectIds() {
            return illegalSelectIds;
        }

        public Set<String> getExistNumbers() {
            return existNumbers;
        }

        public Set<String> getExistNames() {
            return existNames;
        }

        /**
         * Cached per parent id through computeIfAbsent, so the includeChild flag of a later call
         * for a cached id is ignored. With includeChild it writes currentNode, and sometimes
         * queryLevel, into the shared moveParam before calling childFunction. childFunction must
         * then be set and must return a non-null list.
         */
        protected List<TreeNode> getChildrenNode(MoveParam moveParam, @NotNull TreeNode parent, boolean includeChild) {
            return getChildrenMap().computeIfAbsent(parent.getId(), f -> {
                List<TreeNode> allChildren = Lists.newLinkedList();
                if (includeChild) {
                    moveParam.currentNode = parent;
                    if (moveParam.includeLevel > 0) {
                        // The "level" property must hold an Integer. For example, parent level 2
                        // with includeLevel 1 gives queryLevel 3. When includeLevel is 0 the
                        // previous queryLevel is kept.
                        moveParam.queryLevel = moveParam.includeLevel + (int) TreeNodeUtils.getNodeProperties("level", parent);
                    }
                    allChildren.addAll(moveParam.childFunction.apply(moveParam));
                } else {
                    allChildren.add(parent);
                }
                return allChildren;
            });
        }


        /**
         * 移动成员前校验
         */
        private boolean beforeMoveCheck() {
            //L-校验源树选择

            TreeView sourceTree = getSourceTree();
            // The checks run in a fixed order: source selection, empty numbers, root, account
            // types, a single target, then collection and duplicate checks. The first failure
            // shows one tip and returns false.
            List<TreeNode> sourceNodes = getSelectedNodes(sourceTree);

            if (sourceNodes.isEmpty()) {
                // 请选择需要移动的数据。
                getView().showTipNotification(ResManager.loadKDString("请选择需要移动的数据。", "DimSysImportBasePlugin_0",
                        "epm-eb-formplugin", new Object[0]));
                return false;
            }

            // 所选择的树源节点成员有编码为空的
            for (TreeNode node : sourceNodes) {
                String number = (String) TreeNodeUtils.getNodeProperties("number", node);
                if (StringUtils.isEmpty(number)) {
                    getView().showTipNotification(ResManager.loadKDString("选择的成员编码不能为空。", "DimSysImportBasePlugin_43",
                            "epm-eb-formplugin", new Object[0]));
                    return false;
                }
            }

            // getSourceRoot() must resolve to a node here, either from moveParam.sourceRoot or
            // from the page cache.
            if (!getMoveParam().isCanMoveRoot) {
                String sourceRootId = getSourceRoot().getId();
                for (TreeNode sourceNode : sourceNodes) {
                    if (StringUtils.equals(sourceNode.getId(), sourceRootId)) {
                        getView().showTipNotification(ResManager.loadResFormat(
                                "所选择的根节点%1不支持选择移动到目标树。", "MemberImportPlugin_10", "epm-eb-formplugin",
                                new Object[]{sourceNode.getText()}));
                        return false;
                    }
                }
            }

            // 导入会计科目不能选择分类至右侧
            if (getMoveParam().isAccount) {
                // With isAccount set, any selected node flagged isType blocks the whole move.
                for (TreeNode sourceNode : sourceNodes) {
                    if (checkAccountTypeNode(sourceNode)) {
                        getView().showTipNotification(ResManager.loadKDString("会计科目分类无法选择至右侧。", "DimSysImportBasePlugin_16",
                                "epm-eb-formplugin", new Object[0]));
                        return false;
                    }
                }
            }

            //L - 校验目标树选择
            TreeView targetTree = getTargetTree();
            // Comes from moveParam.targetNode when isTargetChecked is set, otherwise from the
            // target tree's selection state.
            List<TreeNode> targetNodes = getTargetNode(targetTree);

            // Exactly one target node is needed, because every moved node is attached under it.
            if (targetNodes.isEmpty()) {
                // 请选择右树节点
                getView().showTipNotification(ResManager.loadKDString("请选择右树节点。", "DimSysImportBasePlugin_1",
                        "epm-eb-formplugin", new Object[0]));
                return false;
            } else if (targetNodes.size() != 1) {
                // 请选择一个右树节点。
                getView().showTipNotification(ResManager.loadKDString("请选择一个右树节点。", "DimSysImportBasePlugin_34",
                        "epm-eb-formplugin", new Object[0]));
                return false;
            }

            // getCanMove below fills the movable, illegal, existing and repeated collections that
            // every following check reads.
            TreeNode sourceRoot = getSourceRoot();

            // L - 校验源树选择的成员
            this.getCanMove(sourceTree, sourceRoot);

            // Both sets are empty when, for example, no selected node could be resolved and a
            // source tree key or cache key is set, so the fallback collection was skipped.
            if (getCanMoveIds().isEmpty() && getIllegalSelectIds().isEmpty()) {
                // 请选择需要移动的数据。
                getView().showTipNotification(ResManager.loadKDString("请选择需要移动的数据。", "DimSysImportBasePlugin_0",
                        "epm-eb-formplugin", new Object[0]));
                return false;
            }

            // Illegal ids block the move only while ignOffSpecification is false; otherwise doMove
            // filters them out.
            if (!getMoveParam().ignOffSpecification && !getIllegalSelectIds().isEmpty()) {
                // 所选择的节点或下级包含不合法编码。
                getView().showTipNotification(
                        kd.bos.dataentity.resource.ResManager.loadKDString("所选择的节点或下级包含不合法编码。", "DimSysImportBasePlugin_17",
                                "epm-eb-formplugin", new Object[0]));
                return false;
            }

            // For the account tree with a hit in another dataset, the single found number is
            // named. Otherwise all existing numbers are joined with commas, which includes numbers
            // taken from the moved-node caches.
            if (!getMoveParam().ignOffSpecification && !getExistNumbers().isEmpty()) {
                // 与同体系其他数据集存在相同编码的科目(%1)
                if (SysDimensionEnum.Account.getMemberTreemodel().equals(getMoveParam().TARGET_ENTITY_NUMBER) &&
                        otherDataset && otherAccountNumber != null) {

                    getView().showTipNotification(
                            kd.bos.dataentity.resource.ResManager.loadResFormat("与同体系其他数据集存在相同编码的科目(%1)。",
                                    "AccountSysImport_18", "epm-eb-formplugin", new Object[]{otherAccountNumber}));
                } else {
                    getView().showTipNotification(ResManager.loadResFormat("右侧目标树节点上:内码%1已存在。",
                            "MemberImportPlugin_12", "epm-eb-formplugin",
                            new Object[]{StringUtils.join(getExistNumbers(), ',')}));

                }
                return false;
            }

            // Works the same way as the number check, using the name found in the other dataset or
            // the joined existing names.
            if (!getMoveParam().ignOffSpecification && !getExistNames().isEmpty()) {

                if (SysDimensionEnum.Account.getMemberTreemodel().equals(getMoveParam().TARGET_ENTITY_NUMBER) &&
                        otherDataset && otherAccountName != null) {

                    getView().showTipNotification(
                            kd.bos.dataentity.resource.ResManager.loadResFormat("与同体系其他数据集存在相同名称的科目(%1)。",
                                    "AccountSysImport_19", "epm-eb-formplugin", new Object[]{otherAccountName}));
                } else {
                    getView().showTipNotification(ResManager.loadResFormat("右侧目标树节点上:名称%1已存在。",
                            "MemberImportPlugin_15", "epm-eb-formplugin",
                            new Object[]{StringUtils.join(getExistNames(), ',')}));

                }

                return false;
            }

            // Repeated names block the move even when ignOffSpecification is set.
            if (!getRepeatNames().isEmpty()) {
                // 移动的成员存在重复的名称(%1)。
                getView().showTipNotification(ResManager.loadResFormat("移动的成员存在重复的名称(%1)。",
                        "MemberImportPlugin_16", "epm-eb-formplugin", new Object[]{StringUtils.join(getRepeatNames(), ',')}));
                return false;
            }

            // 右树选中节点的所有下级的编码 / 名称验重
            if (!getMoveParam().ignOffSpecification) {

                // Checks every descendant of the target node within the cached target root against
                // the movable numbers, and against the names only when name checking is on. The
                // first clash stops the move.
                for (TreeNode _targetNode : targetNodes) {
                    TreeNode targetNode = getTargetRoot().getTreeNode(_targetNode.getId());
                    if (targetNode != null) {
                        List<TreeNode> targetChildren = TreeNodeUtils.getChildren(targetNode, true);

                        for (TreeNode child : targetChildren) {
                            String number = (String) TreeNodeUtils.getNodeProperties("number", child);
                            if (getCanMoveNumbers().contains(number)) {
                                getView().showTipNotification(ResManager.loadResFormat("右侧目标树节点上:内码%1已存在。",
                                        "MemberImportPlugin_12", "epm-eb-formplugin", new Object[]{number}));

                                return false;
                            }

                            if (getMoveParam().hasVerifyName()) {
                                String name = (String) TreeNodeUtils.getNodeProperties("name", child);
                                if (getCanMoveNames().contains(name)) {
                                    getView().showTipNotification(ResManager.loadResFormat("右侧目标树节点上:名称%1已存在。",
                                            "MemberImportPlugin_15", "epm-eb-formplugin", new Object[]{name}));
                                    return false;
                                }
                            }
                        }
                        // The node from the target root, not the selection-state object, becomes
                        // the move target. If it is not found there, no target is set.
                        setTargetSelectedNode(targetNode);
                    }
                }

            } else {
                // With checks relaxed, the first target node is resolved and used without scanning
                // its descendants.
                setTargetSelectedNode(getTargetRoot().getTreeNode(targetNodes.get(0).getId()));
            }

            // 读取目标实体名称、编码的最大长度
            DynamicObject object = BusinessDataServiceHelper.newDynamicObject(getMoveParam().TARGET_ENTITY_NUMBER);
            // The lengths come from the type of a new empty object of the target entity. The casts
            // need both "name" and "number" to be text properties.
            TextProp textProp = (TextProp) object.getDynamicObjectType().getProperty("name");
            MAX_NAME_LENGTH = textProp.getMaxLenth();
            textProp = (TextProp) object.getDynamicObjectType().getProperty("number");
            MAX_NUMBER_LENGTH = textProp.getMaxLenth();

            return true;
        }


        /**
         * 检查可移动的数据
         */
        protected void getCanMove(TreeView sourceTree, TreeNode sourceRoot) {

            // Fills the Move collections; it shows no tips itself and leaves all messages to
            // beforeMoveCheck.
            List<TreeNode> selectNodes = getSelectedNodes(sourceTree);

            Set<String> excludeIds = new HashSet<>();
            excludeIds.add("0"); // ID=0为系统虚拟节点
            excludeIds.add("root"); // ID=root为维度根节点

            // 收集源树上选中的成员节点(可同时包括下级)
            for (TreeNode _node : selectNodes) {
                // Excluded ids are recorded as illegal, which blocks the move unless
                // ignOffSpecification is set.
                if (excludeIds.contains(_node.getId())) //当前节点在排除范围内 跳过这个节点
                {
                    getIllegalSelectIds().add(_node.getId());
                    continue;
                }

                List<TreeNode> allTreeNodes = Lists.newLinkedList();
                // 根据id到源树中搜索是否有该节点
                // 源树中找不到但长编码不为空时，直接使用当前选中节点
                TreeNode treeNode = sourceRoot != null ? sourceRoot.getTreeNode(_node.getId()) : null;

                // A node missing from the source root is still accepted when it carries a long
                // number, and then the selected node object itself is used.
                if (treeNode == null && StringUtils.isNotEmpty(_node.getLongNumber())) {
                    treeNode = _node;
                }

                if (treeNode != null) {
                    // Either include flag loads descendants through childFunction. With neither
                    // flag, only the node itself is checked.
                    allTreeNodes.addAll(this.getChildrenNode(getMoveParam(), treeNode,
                            getMoveParam().includeAllChildren || getMoveParam().includeChildren));

                    for (TreeNode child : allTreeNodes) {

                        String number = (String) TreeNodeUtils.getNodeProperties("number", child);
                        String name = (String) TreeNodeUtils.getNodeProperties("name", child);

                        // A node failing either rule becomes illegal, while its siblings and
                        // descendants from the same list are still judged one by one.
                        if (checkNodeNumber(number) || checkNodeName(name)) {
                            getIllegalSelectIds().add(child.getId());
                        } else {
                            // 收集可移动成员id、编码、名称 外加判重缓存
                            getCanMoveIds().put(child.getId(), number);
                            getCanMoveIdNames().put(child.getId(), name);

                            getCanMoveNumbers().add(number);
                            // Set.add returns false for a name already present. For example, two
                            // nodes named X leave repeatNames as {X} when hasVerifyName() is true.
                            if (!getCanMoveNames().add(name) && getMoveParam().hasVerifyName()) {
                                getRepeatNames().add(name);
                            }
                        }
                    }
                } else {

                    // Applies only when neither source tree key is set. The node is then taken as
                    // it is, with no number or name rule check.
                    if (getMoveParam().SOURCE_TREE_KEY == null && getMoveParam().SOURCE_TREE_CACHE_KEY == null) {
                        String number = (String) TreeNodeUtils.getNodeProperties("number", _node);
                        String name = (String) TreeNodeUtils.getNodeProperties("name", _node);

                        getCanMoveIds().put(_node.getId(), number);
                        getCanMoveIdNames().put(_node.getId(), name);
                        getCanMoveNumbers().add(number);
                        getCanMoveNames().add(name);
                    }

                }
            }

            // 重复校验
            if (!getCanMoveNumbers().isEmpty()) { // 有可移动数据时才执行验重动作
                // The caller's TARGET_FILTERS scope the search, and "number in" limits it to the
                // movable numbers.
                QFBuilder builder = new QFBuilder();
                builder.add(getMoveParam().TARGET_FILTERS);
                builder.add("number", "in", getCanMoveNumbers());

                //编码验重
                if (getMoveParam().ignOffSpecification) {
                    // 仅查询编码
                    try (DataSet ds = QueryServiceHelper.queryDataSet("queryNumbers",
                            getMoveParam().TARGET_ENTITY_NUMBER, "number",
                            builder.toArray(), null)) {
                        // The DataSet is closed by try-with-resources. In this relaxed mode every
                        // matching number is collected, so filterNodes can drop each one.
                        if (ds != null) {
                            for (Row row : ds) {
                                getExistNumbers().add(row.getString("number"));
                            }
                        }
                    }

                } else {
                    // 带出已存在的

                    boolean hasAccount = SysDimensionEnum.Account.getMemberTreemodel().equals(getMoveParam().TARGET_ENTITY_NUMBER);

                    // dataset.id is fetched only for the account tree, where it decides
                    // otherDataset.
                    String fields = "id,number";
                    if (hasAccount) {
                        fields = fields + ",dataset.id";
                    }

                    // Only one matching record is read, so at most one number is added from the
                    // query; one hit is enough to block the move.
                    DynamicObject existObj = QueryServiceHelper.queryOne(getMoveParam().TARGET_ENTITY_NUMBER,
                            fields, builder.toArray());
                    if (existObj != null) {
                        getExistNumbers().add(existObj.getString("number"));

                        if (hasAccount) {
                            // True only when datasetId is set and differs from the record's
                            // dataset. For example, datasetId 10 against a record in dataset 12
                            // gives true. The name check below may overwrite it.
                            otherDataset = getMoveParam().datasetId != null &&
                                    getMoveParam().datasetId != existObj.getLong("dataset.id");

                            otherAccountNumber = existObj.getString("number");
                        }
                    }

                }

            }


            // 名称验重
            if (getMoveParam().hasVerifyName() && !getCanMoveNames().isEmpty()) {
                // The name query runs only when name checking is on, with the same scope and the
                // same two modes as the number query.
                QFBuilder builder = new QFBuilder();
                builder.add(getMoveParam().TARGET_FILTERS);
                builder.add("name", "in", getCanMoveNames());

                if (getMoveParam().ignOffSpecification) {
                    // 仅查询名称
                    try (DataSet ds = QueryServiceHelper.queryDataSet("queryNames",
                            getMoveParam().TARGET_ENTITY_NUMBER, "name",
                            builder.toArray(), null)) {
                        if (ds != null) {
                            for (Row row : ds) {
                                getExistNames().add(row.getString("name"));
                            }
                        }
                    }

                } else {
                    // 带出已存在的
                    boolean hasAccount = SysDimensionEnum.Account.getMemberTreemodel().equals(getMoveParam().TARGET_ENTITY_NUMBER);

                    String fields = "id,name";
                    if (hasAccount) {
                        fields = fields + ",dataset.id";
                    }

                    // As with numbers, one record is enough to block the move, so only one is
                    // read.
                    DynamicObject existObj = QueryServiceHelper.queryOne(getMoveParam().TARGET_ENTITY_NUMBER,
                            fields, builder.toArray());
                    if (existObj != null) {
                        getExistNames().add(existObj.getString("name"));

                        if (hasAccount) {
                            otherDataset = getMoveParam().datasetId != null &&
                                    getMoveParam().datasetId != existObj.getLong("dataset.id");

                            otherAccountName = existObj.getString("name");
                        }
                    }

                }
            }

            // Nodes already recorded in the page-cache moved ids or numbers are treated as
            // existing. Their number goes into existNumbers, so moving them twice is blocked
            // unless checks are relaxed.
            if(!getCanMoveIds().isEmpty()){
                Set<String> cacheMoveIds = getCacheMoveNodeIds();
                Set<String> cacheMoveNumbers = getCacheMoveNodeNumbers();

                for (Map.Entry<String, String> _move : getCanMoveIds().entrySet()) {
                    //已经移动到目标树上的节点ID NUMBER缓存
                    if(cacheMoveIds.contains(_move.getKey()) || cacheMoveNumbers.contains(_move.getValue())){
                        getExistNumbers().add(_move.getValue());
                        continue;
                    }
                }
            }

        }

        // L-获取源树选中的成员
        private List<TreeNode> getSelectedNodes(TreeView treeView) {
            List<TreeNode> sourceNodes;

            // isSourceChecked defaults to true, so the nodes come from moveParam.sourceNodes. A
            // null list, or a missing tree control in the other mode, gives an empty list.
            if (getMoveParam().isSourceChecked) {
                sourceNodes = getMoveParam().sourceNodes != null ? getMoveParam().sourceNodes : Collections.emptyList();
            } else {
                if (treeView != null) {
                    sourceNodes = TreeNodeUtils.getSelectedNodes(treeView.getTreeState().getSelectedNodes());
                } else {
                    sourceNodes = Collections.emptyList();
                }
            }

            return sourceNodes;
        }

        // L-获取目标树选中的节点
        private List<TreeNode> getTargetNode(TreeView treeView) {
            List<TreeNode> targetNode;
            // In the default mode the tree's selection state is read, so the target tree control
            // must exist.
            if (getMoveParam().isTargetChecked) {
                // 使用参数中传入的目标节点
                targetNode = getMoveParam().targetNode != null ? CollectionUtils.asList(getMoveParam().targetNode) :
                        Collections.emptyList();
            } else {
                targetNode = TreeNodeUtils.getSelectedNodes(treeView.getTreeState().getSelectedNodes());
            }
            return targetNode;
        }

        private boolean checkNodeNumber(String number){
            // True means illegal: the number fails checkNumber, is a reserved word, ends with
            // "._inv" ignoring case, or is longer than MAX_NUMBER_LENGTH. For example, "ABC._INV"
            // is illegal.
            return !NumberCheckUtils.checkNumber(number) || NumberCheckUtils.checkReservedWordNumber(number) ||
                    org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(number,"._inv") || number.length() > MAX_NUMBER_LENGTH;
        }

        private boolean checkNodeName(String name){
            // A null name passes; only a name longer than MAX_NAME_LENGTH is illegal.
            return name != null && name.length() > MAX_NAME_LENGTH;
        }


        /**
         * 移除成员
         */
        public void remove() {

            // Removal always reads the target tree's own selection state, whatever isTargetChecked
            // says.
            TreeView targetTree = getTargetTree();
            List<String> targetSelectedIds = targetTree.getTreeState().getSelectedNodeId();

            if (targetSelectedIds.isEmpty()) {
                // 请选择右树节点。
                getView().showTipNotification(ResManager.loadKDString("请选择右树节点。", "DimSysImportBasePlugin_1",
                        "epm-eb-formplugin", new Object[0]));
                return;
            }

            TreeNode targetRoot = getTargetRoot();

            for (String targetSelectedId : targetSelectedIds) {
                // If the root is among the selected ids, the whole removal is refused before
                // anything changes.
                if (StringUtils.equals(targetSelectedId, targetRoot.getId())) {
                    // 根节点不允许移除。
                    getView().showTipNotification(ResManager.loadKDString("根节点不允许移除。", "DimSysImportBasePlugin_7",
                            "epm-eb-formplugin", new Object[0]));
                    return;
                }
            }

            List<String> removeIds = Lists.newLinkedList();

            Set<String> allRemoveChildIds = Sets.newLinkedHashSet();
            Set<String> allRemoveChildNumbers = Sets.newLinkedHashSet();


            for (String targetSelectedId : targetSelectedIds) {
                TreeNode targetSelectedNode = targetRoot.getTreeNode(targetSelectedId);
                if (targetSelectedNode == null) {
                    continue;
                }

                // 如果元素不是新增的,不能移到左边
                if (!checkNewNode(targetSelectedNode)) {
                    // Nodes not flagged isNew belong to the target already and are skipped; the
                    // callback is told about each such node.
                    if (getMoveParam().cantMoveBackFunction != null) {
                        getMoveParam().cantMoveBackFunction.accept(targetSelectedNode);
                    }
                    continue;
                }

                // A new parent means this node sits inside a moved subtree. The loop stops at that
                // point: later ids are not handled, but ids already gathered are still removed
                // below.
                TreeNode parentNode = targetRoot.getTreeNode(targetSelectedNode.getParentid());
                if (checkNewNode(parentNode)) {
                    getView().showTipNotification(ResManager.loadKDString(
                            "已跳过引用成员的下级成员，如果需撤回下级引用成员，请撤销完整的引用树。", "MemberImportPlugin_5",
                            "epm-eb-formplugin", new Object[0]));
                    break;
                }
                //删除缓存节点
                parentNode.deleteChildNode(targetSelectedId);
                // Runs checkChildren on the cached parent right after the child was deleted from
                // it.
                TreeNodeUtils.checkChildren(parentNode);

                removeIds.add(targetSelectedId);

                // As used here, index 0 holds the subtree's ids and index 1 its numbers. They are
                // used to uncolor the source nodes and to update the moved-node caches.
                List<String>[] removeNodeData = TreeNodeUtils.getChildrenData(targetSelectedNode, true);
                allRemoveChildIds.addAll(removeNodeData[0]);
                allRemoveChildNumbers.addAll(removeNodeData[1]);
            }


            // The view and caches change only when at least one node was removed; the root is then
            // expanded and focused.
            if (!removeIds.isEmpty()) //id不为空 才有后续操作
            {
                targetTree.deleteNodes(removeIds);
                targetTree.expand(targetRoot.getId());
                targetTree.focusNode(targetRoot);

                if (getMoveParam().showMoveColor) {
                    // An empty color string resets the removed ids in the source tree, and the
                    // source root is stored again.
                    TreeNodeUtils.setColor(getSourceRoot(), allRemoveChildIds, "", getSourceTree());
                    cacheSourceRoot(getSourceRoot());
                }
                cacheTargetRoot(targetRoot);
                // Dropping the ids and numbers from the moved-node caches lets getCanMove accept
                // these nodes again.
                cacheRemoveNodeIds(allRemoveChildIds);
                cacheRemoveNodeNumbers(allRemoveChildNumbers);

            }
        }

        /**
         * 全部移除
         */
        public void removeAll() {
            TreeView targetTree = getTargetTree();
            TreeNode targetRoot = getTargetRoot();

            // TreeNodeUtils.remove is given checkNewNode as the test for which nodes may go and
            // reports whether any node was removed.
            boolean hasRemove = TreeNodeUtils.remove(targetTree, targetRoot, this::checkNewNode);

            if (hasRemove) {
                targetTree.updateNode(targetRoot);
                targetTree.expand(targetRoot.getId());
                targetTree.focusNode(targetRoot);

                if (getMoveParam().showMoveColor) {
                    TreeView sourceTree = getSourceTree();
                    TreeNode sourceRoot = getSourceRoot();
                    // Clears all colors in the source tree, since every moved node is gone. The
                    // tree control is refreshed only if one exists.
                    TreeNodeUtils.clearColor(sourceRoot, sourceTree);

                    cacheSourceRoot(sourceRoot);

                    if (sourceTree != null) {
                        sourceTree.expand(sourceRoot.getId());
                        sourceTree.focusNode(sourceRoot);
                    }
                }

                cacheTargetRoot(targetRoot);
                // Drops both moved-node caches completely rather than removing entries one by one.
                clearCacheMoveNodeIds();
                clearCacheMoveNodeNumbers();
            } else if (getMoveParam().cantMoveBackFunction != null) {
                getMoveParam().cantMoveBackFunction.accept(null);
            }


        }

    }

    /**
     * Holds the view, model and parameters and resolves each tree control and root once per
     * instance. It also handles all page-cache reads and writes for the roots and the moved-node
     * sets.
     */
    public static class AbstractMove {

        private final IDataModel dataModel;
        private final IFormView formView;
        private final MoveParam moveParam;

        protected IDataModel getModel() {
            return dataModel;
        }

        protected IFormView getView() {
            return formView;
        }

        protected MoveParam getMoveParam() {
            return moveParam;
        }

        protected AbstractMove(IFormView formView, IDataModel dataModel, MoveParam moveParam) {
            this.formView = formView;
            this.dataModel = dataModel;
            this.moveParam = moveParam;
        }

        //L- 获取目标树控件
        private TreeView targetTree = null;

        /**
         * Resolved once from TARGET_TREE_KEY and reused afterwards.
         */
        public TreeView getTargetTree()
        {
            if (targetTree == null)
            {
                targetTree = getView().getControl(getMoveParam().TARGET_TREE_KEY);
            }
            return targetTree;
        }

        //L- 获取源树控件
        private TreeView sourceTree = null;

        public TreeView getSourceTree()
        {
            // Stays null while SOURCE_TREE_KEY is null, and callers check for that.
            if (sourceTree == null && getMoveParam().SOURCE_TREE_KEY != null)
            {
                sourceTree = getView().getControl(getMoveParam().SOURCE_TREE_KEY);
            }
            return sourceTree;
        }

        //L- 获取源树根节点
        private TreeNode sourceRoot = null;

        /**
         * The parameter root wins over the cached tree. A null cache result is not remembered, so
         * the lookup repeats on the next call.
         */
        public TreeNode getSourceRoot()
        {
            if (sourceRoot == null)
            {
                if (getMoveParam().sourceRoot != null)
                {
                    sourceRoot = getMoveParam().sourceRoot;
                } else
                {
                    sourceRoot = TreeSearchUtils.getCacheTreeNode(getView().getPageCache(), getMoveParam().SOURCE_TREE_CACHE_KEY);
                }
            }
            return sourceRoot;
        }

        // L- 获取目标树根节点
        private TreeNode targetRoot = null;

        /**
         * Same rule as getSourceRoot, using targetRoot and TARGET_TREE_CACHE_KEY.
         */
        public TreeNode getTargetRoot()
        {
            if (targetRoot == null)
            {
                if (getMoveParam().targetRoot != null)
                {
                    targetRoot = getMoveParam().targetRoot;
                } else
                {
                    //未传入参数时从页面缓存加载目标树根节点
                    targetRoot = TreeSearchUtils.getCacheTreeNode(getView().getPageCache(), getMoveParam().TARGET_TREE_CACHE_KEY);
                }
            }
            return targetRoot;
        }

        // 目标树上选中的节点
        private TreeNode targetSelectedNode = null;

        protected void setTargetSelectedNode(TreeNode targetSelectedNode) {
            this.targetSelectedNode = targetSelectedNode;
        }

        protected TreeNode getTargetSelectedNode() {
            return targetSelectedNode;
        }

        /**
         * 缓存目标树根节点
         */
        protected void cacheTargetRoot(@NotNull TreeNode targetRoot) {
            // Both branches keep the "parent,isSystem" defaults. The extra properties depend on
            // whether IDUtils.isNotNull accepts SOURCE_VIEW_ID; only then are shownumber, aggoprt
            // and disable also kept.
            CompressParams compressParams = CompressParams.asDefault("parent,isSystem");
            if (IDUtils.isNotNull(getMoveParam().SOURCE_VIEW_ID)) {
                compressParams.setExtProperties("isSystem", "view", "shownumber",
                        "memberid", "aggoprt", "disable", "refview");
            } else {
                compressParams.setExtProperties("id", "isSystem", "view",
                        "memberid", "refview");
            }
            TreeSearchUtils.cacheTreeNode(getView().getPageCache(), getMoveParam().TARGET_TREE_CACHE_KEY, targetRoot, compressParams);
        }

        /**
         * 缓存源树根节点
         */
        protected void cacheSourceRoot(@NotNull TreeNode sourceRoot) {
            // Uses the caller's compression settings when given, otherwise the helper's default
            // form of the same cache write.
            if (getMoveParam().compressParams != null) {
                TreeSearchUtils.cacheTreeNode(getView().getPageCache(), getMoveParam().SOURCE_TREE_CACHE_KEY, sourceRoot, getMoveParam().compressParams);
            } else {
                //存储到pageCache中
                TreeSearchUtils.cacheTreeNode(getView().getPageCache(), getMoveParam().SOURCE_TREE_CACHE_KEY, sourceRoot);
            }
        }

        /**
         * 缓存源树移动的节点ID
         */
        protected void cacheMoveNodeIds(Collection<String> moveNodeIds) {
            // No id cache key means moved ids are not tracked at all.
            if (StringUtils.isEmpty(getMoveParam().SOURCE_TREE_MOVE_NODE_ID)) {
                return;
            }
            cacheMoveNodeData(getMoveParam().SOURCE_TREE_MOVE_NODE_ID, moveNodeIds, null);
        }


        /**
         * 删除源树移动的Ids
         */
        protected void cacheRemoveNodeIds(Collection<String> removeModeIds) {
            // Like cacheMoveNodeIds, this does nothing without an id cache key.
            if (StringUtils.isEmpty(getMoveParam().SOURCE_TREE_MOVE_NODE_ID)) {
                return;
            }
            cacheMoveNodeData(getMoveParam().SOURCE_TREE_MOVE_NODE_ID, null, removeModeIds);
        }

        /**
         * 缓存源树移动的NodeNumbers
         */
        protected void cacheMoveNodeNumbers(Collection<String> moveNodeNumbers) {

            // No number cache key means moved numbers are not tracked at all.
            if (StringUtils.isEmpty(getMoveParam().SOURCE_TREE_MOVE_NODE_NUM)) {
                return;
            }
            cacheMoveNodeData(getMoveParam().SOURCE_TREE_MOVE_NODE_NUM, moveNodeNumbers, null);
        }

        /**
         * 删除源树移动的Numbers
         */
        protected void cacheRemoveNodeNumbers(Collection<String> removeModeNumbers) {
            if (StringUtils.isEmpty(getMoveParam().SOURCE_TREE_MOVE_NODE_NUM)) {
                return;
            }
            cacheMoveNodeData(getMoveParam().SOURCE_TREE_MOVE_NODE_NUM, null, removeModeNumbers);
        }


        /**
         * 缓存源树移动的节点
         */
        private void cacheMoveNodeData(@NotNull String cacheKey, Collection<String> moveNodeData, Collection<String> removeModeData) {
            // Reads the JSON set, adds and then removes entries, and writes it back; it does
            // nothing while showMoveColor is false. For example, cached [a,b] with add [c] and
            // remove [b] gives [a,c].
            if (!getMoveParam().showMoveColor) {
                return;
            }
            Set<String> _moveNodeIds = getCacheMoveNodeData(cacheKey);

            if (moveNodeData != null && !moveNodeData.isEmpty()) {
                _moveNodeIds.addAll(moveNodeData);
            }

            if (removeModeData != null && !removeModeData.isEmpty()) {
                _moveNodeIds.removeAll(removeModeData);
            }

            getView().getPageCache().put(cacheKey, JSONUtils.toString(_moveNodeIds));
        }

        protected Set<String> getCacheMoveNodeIds() {
            return getCacheMoveNodeData(getMoveParam().SOURCE_TREE_MOVE_NODE_ID);
        }

        protected Set<String> getCacheMoveNodeNumbers() {
            return getCacheMoveNodeData(getMoveParam().SOURCE_TREE_MOVE_NODE_NUM);
        }

        /**
         * A missing or empty entry gives a new empty set, so callers can always add to the result.
         */
        private Set<String> getCacheMoveNodeData(String cacheKey) {
            Set<String> moveNodeData = Sets.newLinkedHashSet();

            String cacheData = getView().getPageCache().get(cacheKey);
            if (StringUtils.isNotEmpty(cacheData)) {
                moveNodeData = JSONUtils.parse(cacheData, LinkedHashSet.class);
            }
            return moveNodeData;
        }

        /**
         * Removes the whole entry, which leaves getCacheMoveNodeIds returning an empty set.
         */
        protected void clearCacheMoveNodeIds() {
            getView().getPageCache().remove(getMoveParam().SOURCE_TREE_MOVE_NODE_ID);
        }

        protected void clearCacheMoveNodeNumbers() {
            getView().getPageCache().remove(getMoveParam().SOURCE_TREE_MOVE_NODE_NUM);
        }

    }

    /**
     * Mutable settings shared by all steps. getChildrenNode writes currentNode and queryLevel into
     * it before calling childFunction.
     */
    public static class MoveParam {

        public MoveParam() {
        }

        /**
         * doMove uses this form to ask stepFunction for one level of children under the target
         * node.
         */
        public MoveParam(TreeNode currentNode, boolean currentTarget) {
            this();
            this.currentNode = currentNode;
            this.currentTarget = currentTarget;
        }

        /**
         * Null means there is no source tree control: getSourceTree returns null and unCheckNode
         * does nothing.
         */
        public String SOURCE_TREE_KEY = null;
        public String SOURCE_TREE_CACHE_KEY = null;
        public String SOURCE_SELECTED_CACHE_KEY = null; //页面缓存源树选择节点

        //缓存源树选择的节点
        public String SOURCE_TREE_MOVE_NODE_ID = null; //已经移动至目标树的源树节点缓存
        public String SOURCE_TREE_MOVE_NODE_NUM = null; //已经移动至目标树的源树节点Number缓存

        /**
         * When set, this root is used instead of reading SOURCE_TREE_CACHE_KEY from the page
         * cache.
         */
        public TreeNode sourceRoot = null;
        public boolean isSourceChecked = true; //选择框勾选
        public List<TreeNode> sourceNodes = null; //源节点数据

        public boolean includeAllChildren = false; //是否选包含所有子节点
        public boolean includeChildren = false;  //需要转到目标树的节点，包含子节点数据

        /**
         * 0 leaves queryLevel alone. A positive value is added to the selected node's level before
         * childFunction runs.
         */
        public int includeLevel = 0; //指定级次
        public int queryLevel = 0; //查询数据的级次

        /**
         * When true, illegal ids and existing numbers or names no longer block a move; doMove
         * filters them out instead.
         */
        public boolean ignOffSpecification = false; //移动时不校验特殊字符
        public String SOURCE_ENTITY_NUMBER = null;  //源树模型类
        public String SOURCE_VIEW_TYPE = null; //视图类型
        public Long SOURCE_VIEW_ID = null;

        public boolean showMoveColor = false; //移动变色
        /**
         * Applied to moved nodes in the target tree and, when showMoveColor is set, to their
         * source nodes.
         */
        public String moveColor = "blue";

        public String TARGET_TREE_KEY = null;
        public String TARGET_TREE_CACHE_KEY = null;
        /**
         * Added to both duplicate queries on the target entity.
         */
        public QFilter[] TARGET_FILTERS = null;
        public TreeNode targetRoot = null;

        /**
         * When true, targetNode is used instead of the target tree's selection state during move.
         */
        public boolean isTargetChecked = false;
        public TreeNode targetNode = null;

        public String TARGET_ENTITY_NUMBER = null;//目标对象模型类
        public Long TARGET_VIEW_ID = null; //目标树视图ID
        public boolean isEb = false; //是否为系统公共基础库
        public boolean isNewEB = false; //增强系统token
        public boolean isSystemBase = false; //系统基础数据
        public boolean isExpenseItem = false; //费用项目体系
        public boolean isAccount = false; //选中的是会计科目
        public boolean isCanMoveRoot = true; //可否将根节点移动到右侧

        //模型ID -- 用于参数查询
        public Long modelId = null;
        public Long dimensionId = null; //业务体系ID 分录实体时
        public Long datasetId = null; //数据集ID 会计科目时

        public TreeNode currentNode = null;
        public boolean currentTarget = true; //当前节点是否属于目标树
        /**
         * childFunction loads descendants of currentNode for getCanMove; stepFunction loads one
         * level for an unloaded target node in doMove.
         */
        public Function<MoveParam, List<TreeNode>> childFunction = null;
        public Function<MoveParam, List<TreeNode>> stepFunction = null;

        public boolean checkMangePermission = true; //是否先检验移动目标的权限

        //检查是否具有移动到当前节点的权限的校验方法
        public Function<TreeNode, Boolean> manageFunction = null;
        //判断目标树节点是否可移入的校验方法
        public Function<TreeNode, String> checkBizFunction = null;

        //引用成员树判断
        public Consumer<TreeNode> cantMoveBackFunction = null;

        public CompressParams compressParams = null;

        /**
         * Null means not yet known. hasVerifyName() then reads it once from the model parameters,
         * using BG064 when isNewEB is set and BG062 otherwise, and keeps the result. Setting it
         * directly skips the query.
         */
        public Boolean verifyName = null;

        public boolean hasVerifyName() {
            if (verifyName == null) {
                if (isNewEB) {
                    verifyName = ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BG064);
                } else {
                    verifyName = ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BG062);
                }
            }
            return verifyName;
        }

    }

}
