/*
 * Provides static helpers for dimension relation rules. They find which relation rules apply to a
 * model or business model and merge their dimension maps. From the members already chosen in
 * earlier dimensions, they work out the allowed members of one dimension by intersecting the
 * results of each relation graph, and they check a full member combination against every graph.
 * They also check a set of rules for cycles, for mixed property use and for overlapping
 * dimensions, and build the import-template header with its dropdowns. The only shared state is
 * the two constant range sets, whose order sets the order of dropdown values.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.cache.threadlocal.EpmThreadLocalUtils;
import kd.epm.eb.common.dimension.dimensionrelation.dao.DimMemRelDao;
import kd.epm.eb.common.dimension.dimensionrelation.dao.DimRelDao;
import kd.epm.eb.common.enums.PropRangeEnum;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.DimRelationScope;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.excel.CellDropdown;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 维度关联关系格式化辅助类
 */
public class DimensionRelationUtils {

    private static final Log log = LogFactory.getLog(DimensionRelationUtils.class);

    /**
     * Resource project name passed to every ResManager lookup in this class.
     */
    private static final String EB_COMMON = "epm-eb-common";

    /**
     * A linked set, so its insertion order is the order of the values offered in the range
     * dropdown built by getDimRangeDropdown.
     */
    public final static Set<RangeEnum> VALID_RANGE = Sets.newLinkedHashSet(Lists.newArrayList(RangeEnum.ONLY,
            RangeEnum.ALL,
            RangeEnum.ALL_DETAIL,
            RangeEnum.ALL_NOTDETAIL));

    /**
     * Same role as VALID_RANGE, but for dimensions whose relation is defined through a custom
     * property; getDimPropRangeDropdown uses it.
     */
    public final static Set<PropRangeEnum> VALID_PROP_RANGE = Sets.newLinkedHashSet(Lists.newArrayList(PropRangeEnum.PROP_DETAIL,
            PropRangeEnum.PROP_NOT_DETAIL,
            PropRangeEnum.PROP_ALL));

    /**
     * @param modelId 模型ID
     * @return 适用于当前模型场景的维度关联关系ID列表
     */
    public static List<Long> getRelationList(Long modelId, Long bizModelId){
        // A positive business model ID selects the rules bound to that business model; null, zero
        // or a negative value falls back to the model-level rules.
        if (bizModelId != null && bizModelId > 0) {
            return DimRelDao.getInstance().getRelationIdByBizModel(modelId, bizModelId);
        }

        return DimRelDao.getInstance().getRelationIdByModel(modelId);
    }

    /**
     *
     * @param modelId 模型ID
     * @param relationIds 维度关联关系id列表
     * @return 维度成员关联关系
     */
    public static Map<String, Set<String>> getRelationMap(Long modelId, Long bizModelId, List<Long> relationIds){
        // A null list is replaced by a new one; a non-null list passed in is appended to in place
        // by the business-model lookup below.
        if(relationIds == null){
            relationIds = new ArrayList<>(16);
        }

        // IDs from the business model are added after the caller's IDs, so an ID can appear twice;
        // merging into sets below makes such duplicates harmless.
        if (bizModelId != null && bizModelId > 0) {
            List<Long> relIds = DimRelDao.getInstance().getRelationIdByBizModel(modelId, bizModelId);
            if (CollectionUtils.isNotEmpty(relIds)) {
                relationIds.addAll(relIds);
            }
        }

        Map<String, Set<String>> relMap = new LinkedHashMap<>(16);
        relationIds.forEach(relationId -> {
            DimRelation dimRel = DimRelationCache.getDimRelation(modelId, relationId);
            // Only relations found in the cache with status true contribute; disabled or missing
            // relations are skipped silently.
            if (dimRel != null && dimRel.getStatus()) {
                Map<String, Set<String>> dimRelMap = dimRel.getDimRelMap();
                dimRelMap.forEach((dim, memSet) -> {
                    // Sets for the same key are unioned across relations, e.g. relation 1 giving
                    // Entity -> {Account} and relation 2 giving Entity -> {Product} yields Entity
                    // -> {Account, Product}.
                    Set<String> allMemSet = relMap.computeIfAbsent(dim, k -> new HashSet<>(16));
                    allMemSet.addAll(memSet);
                });
            }
        });

        return relMap;
    }

    public static Set<Long> getRelationMemId(IModelCacheHelper modelCache, Long bizModelId, String dimNumber, Long currPeriodId,
                                          Map<String, String> preDimMap, Map<String, Set<String>> dimRelMap,
                                          List<Long> dimRelList) {
        Set<DimRelGraphNode> relNodes = getRelationNode(modelCache, bizModelId, dimNumber, currPeriodId, preDimMap, dimRelMap, dimRelList);
        // Same node computation as getRelationMemNum, but it returns member IDs and does not go
        // through the thread-local lookup.
        return relNodes.stream().map(DimRelGraphNode::getMemId).collect(Collectors.toSet());
    }

    public static Set<String> getRelationMemNum(IModelCacheHelper modelCache, Long bizModelId, String dimNumber, Long currPeriodId,
                                          Map<String, String> preDimMap, Map<String, Set<String>> dimRelMap,
                                          List<Long> dimRelList) {
        // The supplier runs the node search and maps nodes to member numbers; whatever
        // EpmThreadLocalUtils returns is copied into a new HashSet before it is handed to the
        // caller.
        return new HashSet<>(EpmThreadLocalUtils.getRelationMemNum(modelCache.getModelobj().getId(),
                dimNumber, currPeriodId, preDimMap, () -> {
                    Set<DimRelGraphNode> relNodes = getRelationNode(modelCache, bizModelId, dimNumber, currPeriodId, preDimMap, dimRelMap, dimRelList);
                    return relNodes.stream().map(DimRelGraphNode::getMemNum).collect(Collectors.toSet());
                }));

    }

    private static Set<DimRelGraphNode> getRelationNode(IModelCacheHelper modelCache, Long bizModelId, String dimNumber, Long currPeriodId,
                                                        Map<String, String> preDimMap, Map<String, Set<String>> dimRelMap,
                                                        List<Long> dimRelList) {
        // With no relation rules this returns an empty set, i.e. no members; isValidRelation
        // treats the same empty input as "valid".
        if (CollectionUtils.isEmpty(dimRelList)) {
            return Collections.emptySet();
        }

        long modelId = modelCache.getModelobj().getId();

        // 找出前置维度
        List<String> preRelDims = getPreRelationDim(dimNumber, preDimMap.keySet(), dimRelMap);

        // 将当前维度的前置成员转换为节点对象
        DimRelGraphNode[] totalPreNodes = preRelDims.stream().map(preDim -> {
            // The earlier dimensions are those linked to dimNumber in dimRelMap that also have a
            // chosen member in preDimMap; each chosen number is resolved in its dimension's
            // structure, numbers that do not resolve are dropped, and distinct() relies on the
            // node's equality.
            String preDimMem = preDimMap.get(preDim);
            Dimension dimension = modelCache.getDimension(preDim);
            Member preMember = dimension.getStructOfMember(preDimMem);
            if (preMember != null) {
                return new DimRelGraphNode(preDim, preMember.getId(), preDimMem);
            }
            return null;
        }).filter(Objects::nonNull).distinct().toArray(DimRelGraphNode[]::new);

        Set<DimRelGraphNode> commonNodes = new HashSet<>(16);
        for (Long relationId : dimRelList) {
            // A graph that is missing, or that does not contain the current dimension, is skipped
            // and so does not narrow the result.
            DimRelGraph dimRelGraph = DimRelationCache.getDimRelationGraph(modelId, relationId);
            if (dimRelGraph == null || !dimRelGraph.getDimSet().contains(dimNumber)) {
                continue;
            }

            DimRelGraphNode[] preNodes = new DimRelGraphNode[0];
            // When earlier members exist, only the nodes whose dimension belongs to this graph are
            // passed; if none belong, the graph is skipped. When there are no earlier members at
            // all, an empty array is passed and the graph is queried without constraints.
            if(totalPreNodes.length > 0){
                preNodes = Arrays.stream(totalPreNodes)
                        .filter(node -> dimRelGraph.getDimSet().contains(node.getDimNum()))
                        .toArray(DimRelGraphNode[]::new);
                if (preNodes.length == 0) {
                    continue;
                }
            }

            // 根据当前期间、前置节点信息，查询出所有当前维度的衍生节点
            Set<DimRelGraphNode> postNode = DimRelGraphHelper.getPostNode(modelCache, bizModelId, currPeriodId, dimNumber, dimRelGraph, preNodes);
            // Any applicable graph that yields no nodes makes the whole answer empty, since the
            // result must satisfy every graph.
            if (CollectionUtils.isEmpty(postNode)) {
                return Collections.emptySet();
            }

            // 尚无公共节点时，直接以本关联规则的衍生节点作为公共节点
            if (CollectionUtils.isEmpty(commonNodes)) {
                // The first graph that contributes seeds the set; each later graph narrows it,
                // e.g. {A,B,C} then {B,C,D} gives {B,C}, and a third graph giving {D} returns
                // empty at once.
                commonNodes.addAll(postNode);
            }
            else {
                // 当前维度已有其他关联规则的节点信息，在这些信息中求公共部分
                Sets.SetView<DimRelGraphNode> intersection = Sets.intersection(commonNodes, postNode);
                if (CollectionUtils.isEmpty(intersection)) {
                    return Collections.emptySet();
                }
                // Sets.intersection returns an unmodifiable live view; this is fine because addAll
                // above is reached only while the set is empty, and an empty intersection returns
                // before it is stored.
                commonNodes = intersection;
            }
        }

        // If no graph applied, this is still the initial empty set.
        return commonNodes;
    }

    public static boolean isValidRelation(IModelCacheHelper modelCache, long bizModelId, Long currPeriodId, Map<String, String> memberMap,
                                          Map<String, Set<String>> dimRelMap, List<Long> dimRelList) {
        // No relation rules means no restriction, so any combination is accepted.
        if (CollectionUtils.isEmpty(dimRelList)) {
            return true;
        }

        Long modelId = modelCache.getModelobj().getId();

        // Nodes are built only for dimensions that are keys of dimRelMap and whose member number
        // resolves in that dimension.
        DimRelGraphNode[] totalRelNodes = memberMap.entrySet().stream().map(entry->{
            String dimNum = entry.getKey();
            if (dimRelMap.containsKey(dimNum)) {
                String memNum = entry.getValue();
                Dimension dimension = modelCache.getDimension(dimNum);
                Member member = dimension.getStructOfMember(memNum);
                if (member != null) {
                    return new DimRelGraphNode(dimNum, member.getId(), memNum);
                }
            }

            return null;
        }).filter(Objects::nonNull).distinct().toArray(DimRelGraphNode[]::new);

        for (Long relationId : dimRelList) {
            DimRelGraph dimRelGraph = DimRelationCache.getDimRelationGraph(modelId, relationId);
            // A graph missing from the cache is ignored rather than treated as a failure.
            if (dimRelGraph == null) {
                continue;
            }

            // Each graph receives only the nodes of its own dimensions; the array may be empty and
            // DimRelGraphHelper.isValidRel decides what that means.
            DimRelGraphNode[] relNodes = Arrays.stream(totalRelNodes).filter(node -> dimRelGraph.getDimSet().contains(node.getDimNum()))
                    .toArray(DimRelGraphNode[]::new);

            boolean validRel = DimRelGraphHelper.isValidRel(modelCache, bizModelId, currPeriodId, dimRelGraph, relNodes);

            // Every graph must accept the combination; the first rejection ends the check.
            if (!validRel) {
                return false;
            }
        }

        return true;
    }

    /**
     * 根据维度关联信息获取当前维度的直接前置依赖维度列表
     * @param preDimSet 参与计算的所有维度集合
     * @return 当前维度的前置依赖维度列表
     */
    private static List<String> getPreRelationDim(String dimNumber, Set<String> preDimSet, Map<String, Set<String>> relationMap){
        List<String> relationDimList = new ArrayList<>(10);
        // A dimension with no entry has no earlier dimensions; otherwise the result keeps only
        // linked dimensions that are in preDimSet, in the order the linked set iterates.
        Set<String> set = relationMap.get(dimNumber);
        if(set == null){
            return relationDimList;
        }
        return new ArrayList<>(Sets.intersection(set, preDimSet));
    }

    // 判断关联关系是否有环
    public static boolean isCircle(Long modelId, Long bizModelId, List<Long> relationIds) {
        // Relations are added one at a time to an undirected dimension graph. Before each one is
        // added, the code checks whether any two of its dimensions are already connected through
        // earlier relations. Example: R1 {A,B}, R2 {B,C}, then R3 {A,C}: from A the chain is
        // {A,B,C}, minus A is {B,C}, which shares C with R3, so the result is true. Two relations
        // over the same two dimensions also count as a cycle.
        List<DimRelation> relationList = getRelationSchemeList(modelId, bizModelId, relationIds);

        Map<String, Set<String>> relationMap = new HashMap<>(16);
        for (DimRelation dimRelation : relationList) {
            Map<String, DimRelationEntry> dimMap = dimRelation.getDimMap();

            List<String> dimList = dimMap.values().stream().map(DimRelationEntry::getDimNumber).collect(Collectors.toList());

            for (String dim : dimList) {
                Set<String> dimRelationSet = new HashSet<>(16);
                getDimRelationChain(dimRelationSet, dim, relationMap);
                // The start dimension is removed so that it does not match itself in the
                // intersection with the relation's own dimensions.
                dimRelationSet.remove(dim);

                //存在环
                if (!Sets.intersection(dimRelationSet, new HashSet<>(dimList)).isEmpty()) {
                    return true;
                }
            }

            // The relation is added only after its own dimensions are checked, so a relation never
            // conflicts with itself.
            putDimRelationIntoRelationMap(dimRelation, relationMap);
        }

        return false;
    }

    /**
     * Each dimension of the relation gets every other dimension of the same relation as a
     * neighbour, so links are symmetric; getOrDefault plus put stores a new set on first use.
     */
    private static void putDimRelationIntoRelationMap(DimRelation dimRelation, Map<String, Set<String>> relationMap){
        Map<String, DimRelationEntry> dimMap = dimRelation.getDimMap();
        for (DimRelationEntry entry : dimMap.values()) {
            String dimNumber = entry.getDimNumber();
            Set<String> dimNumberList = relationMap.getOrDefault(dimNumber, new LinkedHashSet<>(10));
            for (DimRelationEntry entry1 : dimMap.values()) {
                String dimNumber1 = entry1.getDimNumber();
                if (!dimNumber.equals(dimNumber1)) {
                    dimNumberList.add(dimNumber1);
                }
            }
            relationMap.put(dimNumber, dimNumberList);
        }
    }

    /**
     * Depth-first walk that collects every dimension reachable from dim. dim is added before
     * recursing so the contains check stops revisits on cyclic links. A dimension with no
     * neighbours returns early, but its caller's addAll still includes it.
     */
    private static void getDimRelationChain(Set<String> dimRelationSet, String dim, Map<String, Set<String>> relationMap){

        Set<String> dimList = relationMap.get(dim);
        if (dimList == null || dimList.isEmpty()){
            return;
        }

        dimRelationSet.add(dim);
        //跳过已经递归过的维度
        for (String relationDim : dimList) {
            if (!dimRelationSet.contains(relationDim)) {
                getDimRelationChain(dimRelationSet, relationDim, relationMap);
            }
        }
        dimRelationSet.addAll(dimList);
    }

    // 同一维度、视图下既有使用属性又有不使用属性的关联时返回true
    public static boolean isDimPropertyNotSameType(Long modelId, Long bizModelId, List<Long> relationIds) {
        List<DimRelation> relationList = getRelationSchemeList(modelId, bizModelId, relationIds);
        // With zero or one loaded relation there is nothing to compare and the check reports
        // false.
        if (relationList.size() <= 1) {
            return false;
        }

        Map<String, Set<String>> map = new HashMap<>(16);
        for (DimRelation dimRelation : relationList) {
            Map<String, DimRelationEntry> dimMap = dimRelation.getDimMap();
            for (DimRelationEntry entry : dimMap.values()) {
                // Entries are grouped by dimension ID and view ID, and each group is flagged "0"
                // for no property and "1" for a property. Example: key 7_5 seen first without and
                // then with a property gives {"0","1"}, so the method returns true.
                String property = entry.getPropertyId() == 0L ? "0" : "1";
                String key = entry.getDimensionId() + "_" + entry.getViewId();
                Set<String> set = map.getOrDefault(key, new HashSet<>(16));
                set.add(property);
                if (set.size() > 1) {
                    return true;
                }

                map.put(key, set);
            }
        }

        return false;
    }

    // 任意两个维度关联共用两个及以上维度时视为重复
    public static boolean isDimRepeat(Long modelId, Long bizModelId, List<Long> relationIds) {
        List<DimRelation> relationList = getRelationSchemeList(modelId, bizModelId, relationIds);
        if (relationList.size() <= 1) {
            return false;
        }

        // Every unordered pair of relations is compared once, since j starts after i.
        for (int i = 0; i < relationList.size(); i++) {
            DimRelation dimRelation1 = relationList.get(i);
            Map<String, DimRelationEntry> dimMap = dimRelation1.getDimMap();

            for (int j = i + 1; j < relationList.size(); j++) {
                DimRelation dimRelation2 = relationList.get(j);
                Map<String, DimRelationEntry> dimMap1 = dimRelation2.getDimMap();
                if (dimRepeat2Times(dimMap, dimMap1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts the dimension IDs of the second map that are already in the set. Because set.add also
     * records the second map's own IDs, a dimension repeated within the second map counts as well.
     * Example: {Entity, Account} against {Entity, Account, Product} reaches 2 and returns true.
     */
    private static boolean dimRepeat2Times(Map<String, DimRelationEntry> dimMap1, Map<String, DimRelationEntry> dimMap2) {
        Set<Long> set = new HashSet<>(16);
        int repeatCount = 0;
        for (DimRelationEntry entry : dimMap1.values()) {
            set.add(entry.getDimensionId());
        }

        for (DimRelationEntry entry2 : dimMap2.values()) {
            if (!set.add(entry2.getDimensionId())) {
                if (++repeatCount >= 2) {
                    return true;
                }
            }
        }

        return false;
    }

    private static List<DimRelation> getRelationSchemeList(Long modelId, Long bizModelId, List<Long> relationIds) {
        // Each loaded relation row is wrapped in a DimRelation for the same model; which rows come
        // back is decided by DimRelDao.
        DynamicObject[] relationSchemes = DimRelDao.getInstance().getRelation(modelId, bizModelId, relationIds);

        return Arrays.stream(relationSchemes).map(e -> new DimRelation(modelId, e)).collect(Collectors.toList());
    }

    // <多表头信息, 下拉信息>
    public static Pair<List<String[]>, List<CellDropdown>> getHeadDataInfo(String schemeId) {

        // Builds one header row. Each dimension adds code, name and range columns, plus view code
        // and name columns when it has a view and no property. A status column and, sometimes,
        // start and end period columns follow.
        DynamicObjectCollection dimCollection = getRelationDimension(schemeId);
        List<String> headDates = new ArrayList<>(dimCollection.size() * 2 + 3);
        boolean hasPeriodDim = false;

        String affectRange = "";
        // Zero-based index of the current dimension's range column. It starts at -1, so the first
        // dimension's range is column 2 (columns 0 to 2). If that dimension adds two view columns
        // the index becomes 4, and the next dimension's range lands at 4+3 = 7.
        int rangeColIndex = -1;
        List<CellDropdown> cellDropdownList = new ArrayList<>(6);
        CellDropdown cellDropdown;
        for (DynamicObject object : dimCollection) {
            // Overwritten on every row, so the scope test after the loop uses the value from the
            // last row.
            affectRange = object.getString("affectrange");
            String dimName = object.getString("entryentity.dimension.name");
            String dimNumber = object.getString("entryentity.dimension.number");
            if (SysDimensionEnum.BudgetPeriod.getNumber().equals(dimNumber)) {
                hasPeriodDim = true;
            }

            rangeColIndex += 3;
            String dimPropName = object.getString("entryentity.dimproperty.name");
            if(dimPropName == null){
                cellDropdownList.add(getDimRangeDropdown(rangeColIndex));
            }else {
                // For a dimension defined through a property, the property name is joined to the
                // dimension name and the range dropdown offers the property range values instead
                // of the member ranges.
                dimName += new LocaleString(ResManager.loadKDString("-", "DimensionRelationUtils_01", EB_COMMON, new Object[0]));
                dimName += dimPropName;
                cellDropdownList.add(getDimPropRangeDropdown(rangeColIndex));
            }
            headDates.add(String.format(ResManager.loadKDString("*%1$s内码(%2$s)", "DimensionRelationUtils_04", EB_COMMON, new Object[0]), dimName, dimNumber));
            headDates.add(String.format(ResManager.loadKDString("%1$s名称(%2$s)", "DimensionRelationUtils_05", EB_COMMON, new Object[0]), dimName, dimNumber));
            // The bracketed keys (number, number+"Range", number+"view", status) are what
            // getHeadKeys later cuts out of these headers.
            headDates.add(String.format(ResManager.loadKDString("*%1$s范围(%2$s)", "DimensionRelationUtils_07", EB_COMMON, new Object[0]), dimName, dimNumber + "Range"));
            // View columns are added only for dimensions without a property whose number is not in
            // View.NoViewDimNums; the index skips those two columns.
            if (StringUtils.isEmpty(dimPropName) && !View.NoViewDimNums.contains(dimNumber)) {
                headDates.add(String.format(ResManager.loadKDString("*%1$s视图编码(%2$s)", "DimensionRelationUtils_10", EB_COMMON, new Object[0]), dimName, dimNumber + "view"));
                headDates.add(String.format(ResManager.loadKDString("%1$s视图名称(%2$s)", "DimensionRelationUtils_11", EB_COMMON, new Object[0]), dimName, dimNumber + "view"));
                rangeColIndex += 2;
            }
        }

        headDates.add(ResManager.loadResFormat("状态%1","DimensionRelationUtils_06",EB_COMMON, "(status)"));
        String[] statusArr = {ResManager.loadKDString("启用", "DimensionRelationUtils_08", EB_COMMON, new Object[0]),
                ResManager.loadKDString("禁用", "DimensionRelationUtils_09", EB_COMMON, new Object[0])};
        // The status column is the last one added, so its index is size minus one.
        cellDropdown = new CellDropdown(headDates.size() - 1, statusArr);
        cellDropdownList.add(cellDropdown);
        // Start and end period columns appear only when the scheme has no budget period dimension
        // and its scope is not the business-model scope.
        if (!hasPeriodDim && !DimRelationScope.BIZMODEL.getIndex().equals(affectRange)) {
            headDates.add(ResManager.loadKDString("启用期间(startperiod)", "DimensionRelationUtils_02", EB_COMMON, new Object[0]));
            headDates.add(ResManager.loadKDString("禁用期间(endperiod)", "DimensionRelationUtils_03", EB_COMMON, new Object[0]));
        }

        String[] headData = headDates.toArray(new String[0]);
        List<String[]> headDataList = new ArrayList<>(16);
        headDataList.add(headData);
        return Pair.of(headDataList, cellDropdownList);
    }

    /**
     * 关系成员写入的列键：表头（getHeadDataInfo）每一列括号中的键，如 Entity、EntityRange、Entityview、status。
     * 编码列与名称列的键相同，键第一次出现的位置是编码列。
     */
    public static List<String> getHeadKeys(String relationId) {
        // Recomputes the header and keeps the text between the last '(' and the last ')', e.g.
        // "*X内码(Entity)" gives "Entity"; the code and name columns therefore yield the same key.
        String[] headData = getHeadDataInfo(relationId).getLeft().get(0);
        return Arrays.stream(headData).map(head -> head.substring(head.lastIndexOf('(') + 1, head.lastIndexOf(')')))
                .collect(Collectors.toList());
    }

    /**
     * 方案中使用属性的维度：维度编码 - 自定义属性ID
     */
    public static Map<String, String> getRelationProperties(String relationId) {
        Map<String, String> properties = new HashMap<>(16);
        for (DynamicObject object : getRelationDimension(relationId)) {
            // Only dimensions with a non-zero property ID are included; if a dimension number
            // appears twice, the later row wins.
            long propertyId = object.getLong("entryentity.dimproperty");
            if (propertyId != 0L) {
                properties.put(object.getString("entryentity.dimension.number"), String.valueOf(propertyId));
            }
        }
        return properties;
    }

    private static CellDropdown getDimRangeDropdown(int colIndex){
        CellDropdown cellDropdown = new CellDropdown();
        cellDropdown.setColIndex(colIndex);
        // Values follow the order of VALID_RANGE; the column index comes from the header layout in
        // getHeadDataInfo.
        cellDropdown.setValues(VALID_RANGE.stream().map(RangeEnum::getName).toArray(String[]::new));
        return cellDropdown;
    }

    private static CellDropdown getDimPropRangeDropdown(int colIndex){
        CellDropdown cellDropdown = new CellDropdown();
        cellDropdown.setColIndex(colIndex);
        cellDropdown.setValues(VALID_PROP_RANGE.stream().map(PropRangeEnum::getName).toArray(String[]::new));
        return cellDropdown;
    }

    public static DynamicObjectCollection getRelationDimension(String relationId) {
        return DimRelDao.getInstance().getRelationDimension(relationId);
    }

    // 将视图下非明细成员的编码并入关联成员集合
    public static void mergeNotLeafMember(IModelCacheHelper modelCache, Long viewId, String dimNumber, Set<String> relationMembers) {
        // Adds the numbers of every non-leaf member of the view to the caller's set, changing that
        // set in place.
        List<Member> members = modelCache.getMembers(viewId, dimNumber);
        relationMembers.addAll(members.stream().filter(member -> !member.isLeaf()).map(BaseCache::getNumber).collect(Collectors.toList()));
    }

    public static Map<Long,PropertyInfo> getPropertyInfoMap(List<DynamicObject> docs, DimRelation curRelation){
        Set<Long> ids=new HashSet<>(docs.size());
        for(DynamicObject doc:docs){
            // The dimension map is the same for every document; for each entry that has a
            // property, the document's field named by the entry key is read as an ID to look up.
            Map<String, DimRelationEntry> dimMap = curRelation.getDimMap();
            for(Map.Entry<String, DimRelationEntry> entry:dimMap.entrySet()){
                DimRelationEntry relationEntry = entry.getValue();
                Long propertyId = relationEntry.getPropertyId();
                long memberId = doc.getLong(entry.getKey());
                if(propertyId==null || propertyId==0L){
                    continue;
                }
                ids.add(memberId);
            }
        }
        // All collected IDs are loaded in a single cached query on eb_custompropertyvalue, reading
        // only id, name and number.
        QFilter qFilter=new QFilter("id", "in", ids);
        Map<Object, DynamicObject> objs = BusinessDataServiceHelper.loadFromCache("eb_custompropertyvalue",
                "id, name, number", qFilter.toArray());

        // The result is keyed by the loaded object's ID; IDs that matched no object are simply
        // absent.
        Map<Long,PropertyInfo> propertyInfoMap=new HashMap<>(objs.size());
        for(DynamicObject object:objs.values()){
            long id = object.getLong("id");
            String number = object.getString("number");
            String name = object.getString("name");
            propertyInfoMap.put(id,new PropertyInfo(id, number, name));
        }
        return propertyInfoMap;
    }

    /**
     * 获取关联关系当前的最大序号
     */
    public static int getMaxSeq(Long relationId){
        // Delegates to DimMemRelDao for the largest sequence number stored for this relation.
        return DimMemRelDao.getInstance().getMaxSeq(relationId);
    }

}
