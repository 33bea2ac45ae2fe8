/*
 * Steps through the nodes of a tree view that match a search text. Each searchTree call moves one
 * entry up or down a list of matching ids, expands the target's parent and focuses it.
 * TreeSearchData carries the settings and also serves as the channel to an optional consumer
 * callback. The page cache holds state between calls: the result list, the current id and index,
 * the last search text, and a compressed copy of the whole tree. Matches come from the in-memory
 * tree, the database, or both. A node missing from the tree is loaded and given to the consumer,
 * which can supply the node to focus.
 */
package kd.epm.eb.common.utils.tree;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.TreeNodeUtils;
import kd.epm.eb.common.utils.compress.CompressParams;
import kd.epm.eb.common.utils.compress.CompressUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 维度树 遍历搜索 工具类
 * 思路:
 * 1、搜索文案和上次不一致时清空搜索缓存
 * 2、首次搜索时从树节点（可选）和数据库按编码或名称查询匹配节点，并缓存结果列表
 * 3、按搜索方向在结果列表中移动到下一个节点，树中不存在的节点交由 consumer 处理
 * 4、定位到节点后缓存当前节点和下标，展开其父节点并聚焦
 **/
public class TreeSearchUtils {

    /**
     * Used by the static cache helpers to log compression failures, which they catch rather than
     * rethrow.
     */
    public final static Log log = LogFactory.getLog(TreeSearchUtils.class);

    /**
     * Each call returns a new instance. The class has no instance state, so everything that
     * persists lives in TreeSearchData and the page cache.
     */
    public static TreeSearchUtils get() {
        return new TreeSearchUtils();
    }

    /**
     * Precondition: pageCache, formView and treeView must be set. Each call advances exactly one
     * position from the cached current index and then saves the new position, so repeated calls
     * walk the result list.
     */
    public void searchTree(@NotNull TreeSearchData treeSearchData) {
        // 输入搜索文案进行搜索
        if (StringUtils.isEmpty(treeSearchData.searchText)) {
            return;
        }
        // 上一次输入的查询数据
        String oldSearchText = treeSearchData.pageCache.get(treeSearchData.CACHE_KEY_SEARCH_TEXT);
        // A changed text resets the result list and position, so the next step starts from index
        // -1. On the first search oldSearchText is null and nothing is cleared.
        if (oldSearchText != null && StringUtils.notEquals(oldSearchText, treeSearchData.searchText)) {
            // 清除缓存
            clearSearchCache(treeSearchData);
        }
        treeSearchData.pageCache.put(treeSearchData.CACHE_KEY_SEARCH_TEXT, treeSearchData.searchText);
        // 当前查看到的节点
        int _index = -1;
        String currentId = treeSearchData.pageCache.get(treeSearchData.CACHE_KEY_CURRENT);
        String currentIndex = treeSearchData.pageCache.get(treeSearchData.CACHE_KEY_CURRENT_INDEX);
        // The cached position is used only when both the id and the index are present; otherwise
        // the search restarts from -1.
        if (StringUtils.isNotEmpty(currentId) && StringUtils.isNotEmpty(currentIndex)) {
            try {
                _index = Integer.parseInt(currentIndex);
            } catch (NumberFormatException ex) {
                // An unparsable index is treated as 0, so a downward step then goes to entry 1.
                _index = 0;
            }
            // The previous node is loaded only when a consumer and an entity are configured, so
            // the consumer can see the last focused record in current.
            if (treeSearchData.consumer != null
                    && StringUtils.isNotEmpty(treeSearchData.entityNumber)) {
                // 加载当前节点数据
                treeSearchData.current = loadObject(IDUtils.toLong(currentId),
                        treeSearchData.entityNumber, getObjectFields(treeSearchData), treeSearchData);
            }
        }
        // 获取缓存的搜索结果
        List<String> result = getSearchResult(treeSearchData);
        // An empty cached list is still returned as a list, not null, so the query runs only when
        // nothing has been cached yet for this text.
        if (result == null) {
            // 从树节点查询匹配记录
            List<String> localIds = localTreeNode(treeSearchData);
            // 从数据库查询匹配记录
            result = querySearchResult(treeSearchData, localIds);
            // 首次缓存列表数据
            cacheSearchResult(treeSearchData, result);
        }
        // Clearing here means a repeated search with the same text queries again instead of
        // reusing an empty list.
        if (result.isEmpty()) {
            // 搜索没有匹配项，清除缓存
            clearSearchCache(treeSearchData);
            treeSearchData.formView.showTipNotification(
                    ResManager.loadKDString("未找到匹配项。", "TreeSearchUtils_0", "epm-eb-common",
                            new Object[]{2000}));
            return;
        }
        // 穿透扫描
        int _location = _index;
        TreeNode locationNode = null;
        // Loops until a result entry can be placed: step is set true each pass and reset to false
        // only when a node absent from the tree cannot be loaded, so the scan skips it. The scan
        // stops after trying each result entry once, leaving nothing focused.
        int _tried = 0;
        do {
            treeSearchData.step = true;
            if (treeSearchData.down) {
                _location++;
                // Example with 3 results: current index 2, step down gives 3, which is >= 3, so
                // the index wraps to 0 when circulation is on, or a tip is shown and the call ends
                // with the old position kept.
                if (_location >= result.size()) {
                    if (treeSearchData.circulation) {
                        // 走到首部
                        _location = 0;
                    } else {
                        treeSearchData.formView.showTipNotification(
                                ResManager.loadKDString("当前选中的是最后一条记录。", "TreeSearchUtils_1",
                                        "epm-eb-common", new Object[]{2000}));
                        // 无法加载更多
                        return;
                    }
                }
            } else {
                // Pre-decrement: from index 0 the position becomes -1, then wraps to size - 1, for
                // example 2 with 3 results.
                if (--_location < 0) {
                    if (treeSearchData.circulation) {
                        // 走到尾部
                        _location = result.size() - 1;
                    } else {
                        treeSearchData.formView.showTipNotification(
                                ResManager.loadKDString("当前选中的是第一条记录。", "TreeSearchUtils_2",
                                        "epm-eb-common", new Object[]{2000}));
                        // 无法加载更多
                        return;
                    }
                }
            }
            String nextNodeId = result.get(_location);
            if (StringUtils.isNotEmpty(nextNodeId)) {
                // 从树中搜索是否存在，不存在再查询数据库
                if (treeSearchData.root == null) {
                    treeSearchData.root =
                            getCacheTreeNode(treeSearchData.pageCache, treeSearchData.CACHE_KEY_ALL_TREE);
                }
                if (treeSearchData.root != null) {
                    locationNode = treeSearchData.root.getTreeNode(nextNodeId);
                    // A matched id that is not in the tree (for example, under a node that was
                    // never loaded) is loaded from the database and handed to the consumer, which
                    // may attach nodes under root and set forceNode.
                    if (locationNode == null) {
                        // 单独查询当前节点
                        DynamicObject _next =
                                loadObject(IDUtils.toLong(nextNodeId), treeSearchData.entityNumber,
                                        getObjectFields(treeSearchData), treeSearchData);
                        if (_next != null) {
                            locationNode = step(treeSearchData, _next);
                            if (locationNode != null) {
                                // Re-caching root keeps the consumer's changes to the tree, so
                                // later steps find the node without loading it again.
                                cacheTreeNode(treeSearchData);
                            }
                        } else {
                            // A record that cannot be loaded sets step to false, so the loop moves
                            // on to the next entry in the same direction.
                            treeSearchData.step = false;
                        }
                    }
                }
            }
        } while (!treeSearchData.step && ++_tried <= result.size());
        // Saving the id and position lets the next call continue from here. Only the direct parent
        // is expanded before focusing.
        if (locationNode != null) {
            // 缓存搜索的当前节点和下标
            cacheSearchNodeInfo(treeSearchData, locationNode, _location);
            // 展开父节点
            if (locationNode.getParentid() != null) {
                treeSearchData.treeView.expand(locationNode.getParentid());
            }
            treeSearchData.treeView.focusNode(locationNode);
        }
    }

    /**
     * The compressed tree under CACHE_KEY_ALL_TREE is left in place, so a new search text still
     * reuses it. Returns this so calls can be chained.
     */
    public TreeSearchUtils clearSearchCache(@NotNull TreeSearchData treeSearchData) {
        // 清除缓存
        treeSearchData.pageCache.removeBigObject(treeSearchData.CACHE_KEY_RESULT);
        treeSearchData.pageCache.remove(treeSearchData.CACHE_KEY_CURRENT);
        treeSearchData.pageCache.remove(treeSearchData.CACHE_KEY_CURRENT_INDEX);
        treeSearchData.pageCache.remove(treeSearchData.CACHE_KEY_SEARCH_TEXT);
        return this;
    }

    /**
     * The index is stored as a string and parsed back in searchTree.
     */
    private void cacheSearchNodeInfo(@NotNull TreeSearchData treeSearchData,
                                     @NotNull TreeNode node, int location) {
        treeSearchData.pageCache.put(treeSearchData.CACHE_KEY_CURRENT, node.getId());
        treeSearchData.pageCache.put(treeSearchData.CACHE_KEY_CURRENT_INDEX,
                String.valueOf(location));
    }

    /**
     * Returns the ids of nodes whose text contains the search text as a case-sensitive substring,
     * in the order TreeNodeUtils.search yields them. Returns an empty list when searchTree is off.
     */
    private List<String> localTreeNode(@NotNull TreeSearchData treeSearchData) {
        List<String> ids = Lists.newLinkedList();
        if (!treeSearchData.searchTree) {
            // 不进行树节点搜素
            return ids;
        }
        if (treeSearchData.root == null) {
            treeSearchData.root = getCacheTreeNode(treeSearchData.pageCache, treeSearchData.CACHE_KEY_ALL_TREE);
        }
        if (StringUtils.isNotEmpty(treeSearchData.searchText)) {
            ids.addAll(TreeNodeUtils.search(treeSearchData.root,
                    node -> node.getText() != null && node.getText().contains(treeSearchData.searchText)));
        }
        return ids;
    }

    /**
     * The LinkedHashSet puts tree hits first and drops database ids that duplicate them. Without a
     * consumer the database is not queried at all.
     */
    private List<String> querySearchResult(@NotNull TreeSearchData treeSearchData, List<String> localIds) {
        // 保留排序
        Set<String> ids = Sets.newLinkedHashSet();
        ids.addAll(localIds);
        if (treeSearchData.consumer == null) {
            // 没有搜索规则，只返回树节点的匹配结果
            return new ArrayList<>(ids);
        }
        // The caller's filters are ANDed with a like filter on number OR name. If both field names
        // are blank, only the filters apply.
        QFBuilder builder = new QFBuilder();
        builder.add(treeSearchData.filters);
        // 编码或者名称
        QFilter filter = null;
        // Example: searchText "01" gives number like "%01%" or name like "%01%".
        if (StringUtils.isNotEmpty(treeSearchData.SEARCH_NUMBER_FIELD)) {
            filter = new QFilter(treeSearchData.SEARCH_NUMBER_FIELD.trim(), "like",
                    "%" + treeSearchData.searchText + "%");
        }
        if (StringUtils.isNotEmpty(treeSearchData.SEARCH_NAME_FIELD)) {
            if (filter == null) {
                filter = new QFilter(treeSearchData.SEARCH_NAME_FIELD.trim(), "like",
                        "%" + treeSearchData.searchText + "%");
            } else {
                filter.or(treeSearchData.SEARCH_NAME_FIELD.trim(), "like",
                        "%" + treeSearchData.searchText + "%");
            }
        }
        if (filter != null) {
            builder.add(filter);
        }
        // 根据查询集合转换为主键
        // 查询的字段
        String _fields = treeSearchData.SEARCH_ID_FIELD;
        // 根据层级部分排序
        String _sort = treeSearchData.SEARCH_SORT_FIELD;
        // 视图成员需按树结构排序
        boolean hasView =
                StringUtils.equals(treeSearchData.entityNumber, "eb_viewmember");
        // For view members the sort field is dropped and longnumber is fetched instead, because
        // the order is rebuilt below from the member tree.
        if (hasView) {
            _fields = treeSearchData.SEARCH_ID_FIELD + ",longnumber";
            _sort = null;
        }
        DynamicObjectCollection objects = QueryServiceHelper.query(treeSearchData.entityNumber, _fields, builder
                .toArray(), _sort);
        if (objects != null && !objects.isEmpty()) {
            if (hasView) {
                // 查询所有节点，以维持原有层级关系
                Set<String> _ids = Sets.newLinkedHashSet();
                Set<String> _numbers = Sets.newLinkedHashSet();
                for (DynamicObject _object : objects) {
                    _ids.add(_object.getString("id"));
                    // Every "!"-separated segment of longnumber is collected. For example, "A!B!C"
                    // adds A, B and C to the number set for the second query.
                    _numbers.addAll(Arrays.asList(_object.getString("longnumber").split("!")));
                }
                // 在查询一下父级节点
                builder.clear();
                builder.add(treeSearchData.filters);
                builder.add("number", "in", _numbers);
                Map<String, TreeNode> treeNodes = Maps.newLinkedHashMap();
                DynamicObjectCollection viewMembers =
                        QueryServiceHelper.query("eb_viewmember",
                                "id,number,level,dseq,parent.id as parent", builder.toArray(),
                                "level,dseq,number");
                for (DynamicObject _viewMember : viewMembers) {
                    TreeNode treeNode = createTreeNode(_viewMember);
                    treeNodes.put(treeNode.getId(), treeNode);
                }
                Map<String, TreeNode> treeNodeMap = buildTree(treeNodes);
                // 将需要展示的数据按照树节点的顺序排列后再放入列表中
                ids.addAll(getSortViewMemberId(treeNodeMap, _ids));
            } else {
                for (DynamicObject _object : objects) {
                    ids.add(_object.getString(treeSearchData.SEARCH_ID_FIELD));
                }
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * Attaches each node to its parent when the parent is in the map, and mutates the nodes
     * through addChild. A node whose parent was not fetched becomes a root. The returned map holds
     * roots only, in insertion order.
     */
    private Map<String, TreeNode> buildTree(@NotNull Map<String, TreeNode> treeNodes) {
        if (treeNodes.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, TreeNode> rootMap = Maps.newLinkedHashMap();
        for (TreeNode treeNode : treeNodes.values()) {
            TreeNode parent = treeNodes.get(treeNode.getParentid());
            if (parent != null) {
                parent.addChild(treeNode);
            } else {
                rootMap.put(treeNode.getId(), treeNode);
            }
        }
        return rootMap;
    }

    /**
     * Returns an empty list on null or empty input. Otherwise it walks each root in map order.
     */
    private List<String> getSortViewMemberId(Map<String, TreeNode> treeNodeMap, Set<String> memberIds) {
        if (treeNodeMap == null
                || treeNodeMap.isEmpty()
                || memberIds == null
                || memberIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> result = Lists.newLinkedList();
        for (TreeNode node : treeNodeMap.values()) {
            getSortViewMemberId(node, memberIds, result);
        }
        return result;
    }

    /**
     * Pre-order traversal: a node is added before its children. Example: root R with children X
     * and Y, and memberIds {Y, R}, gives [R, Y].
     */
    private void getSortViewMemberId(TreeNode parent, Set<String> memberIds, List<String> result) {
        if (parent == null || memberIds == null || result == null) {
            return;
        }
        if (memberIds.contains(parent.getId())) {
            result.add(parent.getId());
        }
        if (parent.getChildren() != null) {
            for (TreeNode node : parent.getChildren()) {
                getSortViewMemberId(node, memberIds, result);
            }
        }
    }

    /**
     * The node text is the member number, not its name. Parent comes from the "parent" alias in
     * the view-member query, and level and seq come from the level and dseq columns.
     */
    private TreeNode createTreeNode(DynamicObject object) {
        EbBaseTreeNode treeNode =
                new EbBaseTreeNode(object.getString("parent"), object.getString("id"),
                        object.getString("number"));
        treeNode.setLevel(object.getInt("level"));
        treeNode.setSeq(object.getInt("dseq"));
        return treeNode;
    }

    /**
     * Returns null when nothing is cached. The JSON is read as a raw List, and its elements are
     * used as String ids.
     */
    private List<String> getSearchResult(@NotNull TreeSearchData treeSearchData) {
        List<String> result = null;
        String cacheResult =
                treeSearchData.pageCache.getBigObject(treeSearchData.CACHE_KEY_RESULT);
        if (StringUtils.isNotEmpty(cacheResult)) {
            result = SerializationUtils.fromJsonString(cacheResult,
                    List.class);
        }
        return result;
    }

    private void cacheSearchResult(@NotNull TreeSearchData treeSearchData, List<String> result) {
        if (result == null) {
            // 清除缓存
            treeSearchData.pageCache.removeBigObject(treeSearchData.CACHE_KEY_RESULT);
        } else {
            treeSearchData.pageCache.putBigObject(treeSearchData.CACHE_KEY_RESULT,
                    SerializationUtils.toJsonString(result));
        }
    }

    /**
     * Passes the loaded record to the consumer through current and reads its answer from
     * forceNode. Without a consumer, whatever forceNode already holds is returned.
     */
    private TreeNode step(@NotNull TreeSearchData treeSearchData, DynamicObject current) {
        if (treeSearchData.consumer != null) {
            treeSearchData.current = current;
            treeSearchData.consumer.accept(treeSearchData);
        }
        return treeSearchData.forceNode;
    }

    /**
     * Returns null when the key is absent or decompression throws; the error is logged.
     */
    public static TreeNode getCacheTreeNode(@NotNull IPageCache pageCache, String cacheKey) {
        String nodeCache = pageCache.get(cacheKey);
        if (StringUtils.isNotEmpty(nodeCache)) {
            CompressUtils utils = CompressUtils.get();
            try {
                return utils.unCompress(nodeCache, TreeNode.class);
            } catch (Exception ex) {
                log.error("getCacheNode-error", ex);
            }
        }
        return null;
    }


    /**
     * 缓存到树到页面缓存
     */
    private void cacheTreeNode(@NotNull TreeSearchData treeSearchData) {
        cacheTreeNode(treeSearchData.pageCache, treeSearchData.CACHE_KEY_ALL_TREE,
                treeSearchData.root);
    }

    public static void cacheTreeNode(@NotNull IPageCache pageCache, @NotNull String cacheKey, TreeNode treeNode) {
        cacheTreeNode(
                pageCache,
                cacheKey,
                treeNode,
                CompressParams.asDefault(new String[]{"parentid"}));
    }

    /**
     * If compression throws, put is never reached, so the key keeps its previous value.
     */
    public static void cacheTreeNode(
            @NotNull IPageCache pageCache,
            @NotNull String cacheKey,
            TreeNode treeNode,
            CompressParams compressParams) {
        CompressUtils utils = CompressUtils.get();
        try {
            pageCache.put(cacheKey, utils.compress(treeNode, compressParams));
        } catch (Exception ex) {
            log.error("cacheNode-error", ex);
        }
    }

    /**
     * 获取树节点数据
     */
    private DynamicObject loadObject(Long objectId, String entityNumber, String fields,
                                     @NotNull TreeSearchData treeSearchData) {
        DynamicObject object;
        // For this entity the record is found by view.treetype = type plus the id field, so type
        // must be set. Other entities load by primary key.
        if (StringUtils.equals(entityNumber, "bos_adminorg_structure")) {
            QFBuilder builder = new QFBuilder();
            builder.add("view.treetype", "=", treeSearchData.type);
            builder.add(treeSearchData.SEARCH_ID_FIELD, "=", objectId);
            object =
                    BusinessDataServiceHelper.loadSingleFromCache(entityNumber, fields,
                            builder.toArray());
        } else {
            object = BusinessDataServiceHelper.loadSingleFromCache(objectId, entityNumber, fields);
        }
        return object;
    }

    /**
     * With the defaults this yields "id,number,name,longnumber,parent.id".
     */
    private String getObjectFields(@NotNull TreeSearchData treeSearchData) {
        return treeSearchData.SEARCH_ID_FIELD
                + ","
                + treeSearchData.SEARCH_NUMBER_FIELD
                + ","
                + treeSearchData.SEARCH_NAME_FIELD
                + ","
                + treeSearchData.SEARCH_SORT_FIELD
                + ","
                + treeSearchData.SEARCH_PARENT_FIELD;
    }

    /**
     * Holds the settings for one search call and is the shared channel with the consumer through
     * current, forceNode, step and root. The cache keys are instance fields, so two trees on one
     * page can use separate keys.
     */
    public static class TreeSearchData {

        // 控件页面
        public IFormView formView = null;
        // 页面缓存
        public IPageCache pageCache = null;
        // 树视图控件
        public TreeView treeView = null;
        // 查询的实体标识
        public String entityNumber = null;
        // 树类型(组织结构实体按类型区分)
        public String type = null;
        // 模型
        public Long modelId = null;
        // 维度
        public Long dimensionId = null;
        // 视图/栏目
        public Long viewId = null;
        // 查询过滤条件(不包含名称、编码等搜索项);
        public QFilter[] filters = null;
        // 搜索内容
        public String searchText = null;
        // 搜索方向，true、向下，false、向上
        public boolean down = true;
        // 是否循环搜索，true、是，false、否(搜索到头之后是否提示，并终止查询)
        public boolean circulation = false;
        // ID字段，默认“id”
        public String SEARCH_ID_FIELD = "id";
        // 编码字段，默认“number”
        public String SEARCH_NUMBER_FIELD = "number";
        // 名称字段，默认“name”
        public String SEARCH_NAME_FIELD = "name";
        // 父级字段，默认“parent.id”
        public String SEARCH_PARENT_FIELD = "parent.id";
        // 排序字段，默认“longnumber”
        public String SEARCH_SORT_FIELD = "longnumber";
        // 当前节点(lambda传递)
        public DynamicObject current = null;
        // 树搜索规则，特殊类型才需要处理(lambda传递)
        public Consumer<TreeSearchData> consumer = null;
        // 是否已完成定位，false时继续定位下一个结果
        public boolean step = true;
        // 树根节点
        public TreeNode root = null;
        // 树节点，lambda强制设置的树节点
        public TreeNode forceNode = null;

        /**
         * 缓存KEY，记录当前定位节点的ID
         */
        public String CACHE_KEY_CURRENT = "cache_key_current";
        /**
         * Position of the current node within the cached result list, stored as a string.
         */
        public String CACHE_KEY_CURRENT_INDEX = "cache_key_current_index";
        /**
         * Compressed whole tree. It is read lazily and rewritten after the consumer adds nodes.
         */
        public String CACHE_KEY_ALL_TREE = "cache_key_all_tree";
        /**
         * 缓存KEY，缓存当前的搜索结果(节点ID列表)
         */
        public String CACHE_KEY_RESULT = "cache_key_result";
        /**
         * Last searched text. A different text on the next call resets the search state.
         */
        public String CACHE_KEY_SEARCH_TEXT = "cache_key_search_text";
        // 是否需要搜索树节点中的内容
        public boolean searchTree = false;
    }
}
