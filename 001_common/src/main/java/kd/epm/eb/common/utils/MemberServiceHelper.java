/*
 * Static helpers that read, classify and create dimension members of a planning model. They load
 * members by long-number prefix, number or id from member tables, view tables or the model cache,
 * and find placeholder "None" members and metric or account members by aggregation flag or data
 * type. They also check whether entity nodes on a long-number path, or below it, are flagged as
 * inner organisations. Finally, they create an invisible "._inv" child member, mirror it into a
 * view, bump versions, publish an event and update cubes. Long numbers are '!'-separated paths,
 * and descendants are matched with a like pattern of a long number followed by "!%". Each DataSet
 * opened here is closed in a finally block, and shared QFBuilder instances are cleared before
 * being refilled.
 */
package kd.epm.eb.common.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.DataTypeEnum;
import kd.epm.eb.common.enums.StorageTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;
import kd.epm.eb.common.eventbus.event.VirtualMemberAddEvent;
import kd.epm.eb.common.model.BizModel;
import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.mq.publisher.VirtualMemberAddPublisher;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekCubeServiceHelper;

import org.jetbrains.annotations.NotNull;

public class MemberServiceHelper {
    /**
     * Default select list: queryAllChildSet falls back to it when no fields are given, queryByNums
     * uses it in its short overload and on the view path, and queryUserDefinedSysMember loads with
     * it.
     */
    public static final String FIELDS = "id, name, number, longnumber, parent, isleaf, dimension.id";
    /**
     * Columns read by queryParent; isinnerorg must stay in this list because checkNumber reads it
     * from each returned row.
     */
    private static final String SELECT_FIELDS ="id,number,longnumber,isinnerorg";
    private static final String LONG_NUMBER_FIELD = "longnumber";
    private static final String IS_INNER_ORG_FIELD = "isinnerorg";
    /**
     * Appended to a long number to match strict descendants only: "Entity!A" plus "!%" matches
     * "Entity!A!B" but neither "Entity!A" itself nor a sibling such as "Entity!AB".
     */
    private static final String LIKE_SUFFIX = "!%";
    private static final int DEFAULT_LONG_NUMBER_SIZE =10;

    /**
     * Entity member tables accepted by checkEntityMembersPathInnerOrg; any other table name makes
     * that method throw before querying.
     */
    private static final Set<String> ENTITY_MODEL = new HashSet<String>(){{
        add("epm_entitymembertree");
        add("eb_viewmember");
    }};

    /**
     * Returns every member strictly below any of the given long numbers, but not the nodes
     * themselves, from the table named by memberModel. A null model or dimension id, or an empty
     * list, gives an empty array without querying.
     */
    public static DynamicObject[] queryAllChildrenByLongNumber(Long modelId, Long dimensionId,List<String> longNumbers,String fields,String memberModel){
        if(IDUtils.isNull(modelId)
                ||IDUtils.isNull(dimensionId)
                || CollectionUtils.isEmpty(longNumbers)){
            return new DynamicObject[0];
        }
        List<DynamicObject> objects = Lists.newLinkedList();
        // Long numbers are split into batches of at most 2000, so each query ORs at most 2000 like
        // terms; 4500 long numbers give three loads of 2000, 2000 and 500. A member under long
        // numbers from two different batches is returned once per matching batch.
        final List<List<String>> batchObject = Lists.partition(longNumbers,2000);
        QFBuilder builder = new QFBuilder();
        for (List<String> _enum: batchObject){
            // The builder is reused across batches, so clearing it keeps the previous batch's OR
            // filter from being ANDed into this one.
            builder.clear();
            builder.add("model","=",modelId);
            builder.add("dimension","=",dimensionId);
            // Lists.partition never yields an empty sublist, so the loop below always sets filter
            // before it is added at the next step.
            QFilter filter = null;
            for(String _longNumber : _enum){
                if(filter==null){
                    filter = new QFilter("longnumber","like",_longNumber+LIKE_SUFFIX);
                }else{
                    filter.or("longnumber","like",_longNumber+LIKE_SUFFIX);
                }
            }
            builder.add(filter);
            objects.addAll(Arrays.asList(BusinessDataServiceHelper.load(memberModel,fields, builder.toArrays())));
        }
        return objects.toArray(new DynamicObject[0]);
    }

    /**
     * Same batched descendant search as queryAllChildrenByLongNumber, but over view member rows of
     * one view; a null view id also returns an empty array.
     */
    public static DynamicObject[] queryViewAllChildrenByLongNumber(Long modelId, Long dimensionId, Long viewId,List<String> longNumbers,String fields){
        if(IDUtils.isNull(modelId)
                ||IDUtils.isNull(dimensionId)
                || IDUtils.isNull(viewId)
                || CollectionUtils.isEmpty(longNumbers)){
            return new DynamicObject[0];
        }
        List<DynamicObject> objects = Lists.newLinkedList();
        final List<List<String>> batchObject = Lists.partition(longNumbers,2000);
        QFBuilder builder = new QFBuilder();
        for (List<String> _enum: batchObject){
            builder.clear();
            builder.add("model","=",modelId);
            builder.add("dimension","=",dimensionId);
            builder.add("view", "=", viewId);
            QFilter filter = null;
            for(String _longNumber : _enum){
                if(filter==null){
                    filter = new QFilter("longnumber","like",_longNumber+LIKE_SUFFIX);
                }else{
                    filter.or("longnumber","like",_longNumber+LIKE_SUFFIX);
                }
            }
            builder.add(filter);
            objects.addAll(Arrays.asList(BusinessDataServiceHelper.load("eb_viewmember",fields, builder.toArrays())));
        }
        return objects.toArray(new DynamicObject[0]);
    }

    /**
     * Returns the parent member and all its descendants as row maps, found through the parent's
     * long number. The result is empty when the model id is null or 0, the dimension number is
     * empty, the dimension cannot be resolved or has id 0, or no row has the parent id.
     */
    public static Collection<Map<String, Object>> queryAllChildSet(final Long modelId, final String dimensionNumber, final Long parentId, String fields, String orderBys){
        Collection<Map<String, Object>> datas = new ArrayList<>();
        if(modelId==null||modelId==0L||StringUtils.isEmpty(dimensionNumber)){
            return datas;
        }

        Dimension dimesnion = null;
        Map<String, Object> object = BgDimensionServiceHelper.queryDimension(modelId, dimensionNumber);
        if(object!=null){
            dimesnion = Dimension.loadFromMap(object);
        }
        if(dimesnion==null || dimesnion.getId() == 0){
            return datas;
        }

        QFBuilder builder = new QFBuilder();
        builder.add(new QFilter("model","=",modelId));
        builder.add(new QFilter("dimension","=",dimesnion.getId()));
        builder.add(new QFilter("id","=",parentId));

        String longNumber = null;
        // The last argument caps the result at one row, and only that first row's long number is
        // read.
        DataSet ds = QueryServiceHelper.queryDataSet("memberQueryDataSet", dimesnion.getMemberModel(), "longnumber", builder.toArrays(), null, 1);
        try{
            if(ds!=null && ds.hasNext()){
                Row row = ds.next();
                longNumber = row.getString("longnumber");
            }
        }finally {
            if(ds!=null){
                ds.close();
            }
        }

        if(StringUtils.isNotEmpty(longNumber)){
            builder.clear();
            builder.add(new QFilter("model","=",modelId));
            // Equality keeps the parent itself and the like term adds its descendants, so a parent
            // with long number "P!Q" yields "P!Q" and every "P!Q!..." row.
            builder.add(new QFilter("longnumber","=",longNumber).or(new QFilter("longnumber","like",longNumber+"!%")));

            DataSet dss = QueryServiceHelper.queryDataSet("memberQueryDataSet", dimesnion.getMemberModel(), StringUtils.isNotEmpty(fields) ? fields : FIELDS, builder.toArrays(), orderBys);
            try{
                if(dss!=null){
                    // transDataSet turns each row into a map keyed by the selected field names;
                    // orderBys set the order of that collection.
                    datas = CommonServiceHelper.transDataSet(dss);
                }
            }finally {
                if(dss!=null){
                    dss.close();
                }
            }
        }

        return datas;
    }

    public static Map<String, Map<String, Member>> queryMemberByNumber(final Long modelId,
                                                                      final Map<String, Dimension> dimensionMap,
                                                                      final Map<String, Long> views,
                                                                      final Map<String, Set<String>> numberMap){

        if(modelId==null||dimensionMap==null||dimensionMap.isEmpty()||numberMap==null||numberMap.isEmpty()){
            return Collections.emptyMap();
        }

        return null;
    }

    /**
     * Looks up members by number in the model cache, one dimension at a time, and returns
     * dimension number to member number to member. bizModel must be non-null because its id is
     * read before any check. Every key of numberMap must also have a Dimension in dimensionMap,
     * since its number is read without a null check.
     */
    public static Map<String, Map<String, kd.epm.eb.common.cache.impl.Member>> queryByNumber(final BizModel bizModel,
                                                                                            final Map<String, Dimension> dimensionMap,
                                                                                            final Map<String, Set<String>> numberMap){

        Long  modelId = bizModel.getId();
        bizModel.getView();
        Long businessModel = bizModel.getControlBusModelId();
        if(modelId==null||dimensionMap==null||dimensionMap.isEmpty()||numberMap==null||numberMap.isEmpty()){
            return Collections.emptyMap();
        }

        Map<String, Map<String, kd.epm.eb.common.cache.impl.Member>> members = Maps.newHashMapWithExpectedSize(numberMap.size());

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);

        // View lists per dimension number for the business model's view groups; a dimension
        // missing here is looked up without a view further down.
        Map<String, List<Long>> viewGroupViewsByBusModel = modelCache.getViewGroupViewsByBusModel(businessModel);

        Iterator<Map.Entry<String, Set<String>>> iter = numberMap.entrySet().iterator();
        while(iter.hasNext()){

            final Map.Entry<String, Set<String>> entry = iter.next();
            Dimension dimension = dimensionMap.get(entry.getKey());
            Long defaultViewId = modelCache.getViewByBusModelAndDimNumber(businessModel, dimension.getNumber());
            List<Long> viewIds = viewGroupViewsByBusModel.get(dimension.getNumber());
            List<kd.epm.eb.common.cache.impl.Member> memberSet = null;
            if(viewIds != null){
                // The cached list is copied before reordering. remove is called with a Long
                // object, so it removes that value rather than an index. Views [5, 7, 9] with
                // default 9 become [9, 5, 7], and a default outside the list is still put first.
                List<Long> viewSorts = new ArrayList<>(viewIds);
                if(!IDUtils.isNull(defaultViewId)){
                    viewSorts.remove(defaultViewId);
                    viewSorts.add(0, defaultViewId);
                }

                for (Long viewId : viewSorts) {

                    memberSet = modelCache.getMembers(entry.getKey(), viewId, entry.getValue());
                    if(memberSet==null || memberSet.isEmpty()){
                        continue;
                    }
                    // The first view that returns members creates this dimension's map, which is
                    // stored back after the loop so later views add to it.
                    Map<String, kd.epm.eb.common.cache.impl.Member> membersMap = members.getOrDefault(entry.getKey(),
                            new HashMap<>());

                    for (kd.epm.eb.common.cache.impl.Member member : memberSet) {
                        // The first view that has a number wins. A hit from a non-default view is
                        // stored as a reduced copy that carries id, name and number, with its long
                        // number set to the bare number. With default 9, a number found only in
                        // view 5 is stored as that copy.
                        if(!membersMap.containsKey(member.getNumber())){
                            if(defaultViewId != null && defaultViewId != 0L && !defaultViewId.equals(viewId)){
                                kd.epm.eb.common.cache.impl.Member newmember = new kd.epm.eb.common.cache.impl.Member();
                                newmember.setId(member.getId());
                                newmember.setName(member.getName());
                                newmember.setNumber(member.getNumber());
                                newmember.setLongNumber(member.getNumber());
                                membersMap.put(newmember.getNumber(), newmember);
                            }else {
                                membersMap.put(member.getNumber(), member);
                            }
                        }else if(defaultViewId!=null && defaultViewId.equals(viewId)) {
                            membersMap.put(member.getNumber(), member);
                        }
                    }
                    members.put(entry.getKey(), membersMap);
                }
            }else{
                // Without a view group for the dimension, members are read with no view.
                // Collectors.toMap throws IllegalStateException if two returned members share a
                // number, and memberSet must be non-null here.
                memberSet = modelCache.getMembers(entry.getKey(), null, entry.getValue());
                Map<String, kd.epm.eb.common.cache.impl.Member> memberMaps = memberSet.stream()
                        .collect(Collectors.toMap(k -> k.getNumber(), v -> v));
                members.put(entry.getKey(), memberMaps);
            }
        }

        return members;
    }

    public static Map<String, Map<String, Object>> queryByNums(final Long modelId, final Dimension dimension,
                                                               Long viewId, Set<String> numbers){
        // Short form that selects FIELDS and adds no extra filters.
        return queryByNums(modelId,dimension, viewId, numbers,FIELDS, null);
    }

    /**
     * Queries members by number and returns number to row map. A null model, null dimension or
     * empty number set returns an immutable empty map. With a non-zero view, it reads view member
     * rows instead and replaces the caller's fields with FIELDS plus memberid.
     */
    public static Map<String, Map<String, Object>> queryByNums(final Long modelId, final Dimension dimension,
                                                               Long viewId, Set<String> numbers, String fields, List<QFilter> filters){
        if(modelId==null||dimension==null|| numbers==null||numbers.isEmpty()){
            return Collections.emptyMap();
        }

        QFBuilder builder = new QFBuilder();
        builder.add(new QFilter("model","=",modelId));
        builder.add(new QFilter("dimension","=",dimension.getId()));
        if (viewId != null && viewId != 0L) {
            builder.add(new QFilter("view","=",viewId));
        }
        builder.add(new QFilter("number","in",numbers));
        if(filters!=null&&!filters.isEmpty()){
            builder.add(filters);
        }

        String memberModel = dimension.getMemberModel();

        if (viewId != null && viewId != 0L) {
            memberModel = "eb_viewmember";
            fields = FIELDS + ", memberid";
        }
        // Rows are keyed by "number", so any caller-supplied field list must include number, and a
        // later row with the same number replaces an earlier one.
        Map<String, Map<String, Object>> members = Maps.newHashMapWithExpectedSize(numbers.size());

        DataSet ds = QueryServiceHelper.queryDataSet("queryMemberByNumber", memberModel,
                fields, builder.toArrays(), null);
        try{
            if(ds != null){
                Collection<Map<String, Object>> _members = CommonServiceHelper.transDataSet(ds);
                // On the view path, each row's "id" is overwritten with its memberid. A string
                // memberid is parsed to Long, so "42" becomes 42L, and the returned ids then refer
                // to base member rows instead of view member rows.
                if (viewId != null && viewId != 0L) {
                    for (Map<String, Object> _member : _members) {
                        Object _memberId = _member.get("memberid");
                        if (_memberId instanceof String) {
                            _member.put("id", Long.valueOf((String)_memberId));
                        } else {
                            _member.put("id", _memberId);
                        }
                    }
                }
                for(Map<String, Object> _member:_members){
                    members.put((String)_member.get("number"), _member);
                }
            }
        }finally {
            if(ds!=null){
                ds.close();
            }
        }

        // The dimension's root for the given view is always present in the result, even when it
        // was not among the requested numbers. rootMember is used without a null check, so the
        // cache must hold a root for this dimension and view.
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        kd.epm.eb.common.cache.impl.Member rootMember = modelCacheHelper.getRootMember(dimension.getNumber(), viewId);
        if(!members.containsKey(rootMember.getNumber())){
            Map<String,Object> mem=new HashMap<>();
            // This synthetic root row stores id as a String, while rows from the query keep
            // whatever type the data set or the memberid step produced.
            mem.put("id",String.valueOf(rootMember.getId()));
            mem.put("name",rootMember.getName());
            mem.put("number",rootMember.getNumber());
            mem.put("longnumber",rootMember.getLongNumber());
            mem.put("parent",rootMember.getParentId());
            mem.put("isleaf",rootMember.isLeaf());
            members.put(rootMember.getNumber(),mem);
        }

        return members;
    }

    /**
     * Loads members by id for each dimension and returns dimension number to primary key to row.
     * An empty input gives a new mutable map, and a dimension number without a Dimension throws
     * KDBizException. A null per-dimension result, such as from an empty id set, is left out of
     * the result.
     */
    public static Map<String, Map<Object,DynamicObject>> queryByIds(final Map<String, Dimension> dimensionMap,
                                                                    final Map<String, Set<Long>> memberIdsMap){
        if(dimensionMap==null||dimensionMap.isEmpty()||memberIdsMap==null||memberIdsMap.isEmpty()){
            return new HashMap<>();
        }

        Map.Entry<String, Set<Long>> entry = null;
        Map<Object,DynamicObject> memberMap = null;
        Dimension dimension = null;
        Map<String, Map<Object,DynamicObject>> members = Maps.newHashMapWithExpectedSize(memberIdsMap.size());

        Iterator<Map.Entry<String, Set<Long>>> dim = memberIdsMap.entrySet().iterator();
        while(dim.hasNext()){
            entry = dim.next();
            dimension = dimensionMap.get(entry.getKey());
            if(dimension==null){
                throw new KDBizException("query member error(dimension is null). dimension number = "+entry.getKey());
            }
            memberMap = queryByIds(dimension, entry.getValue());
            if(memberMap!=null){
                members.put(entry.getKey(), memberMap);
            }
        }

        return members;
    }

    /**
     * Returns null for a null dimension or an empty id set; otherwise loads by primary key from
     * the dimension's member table through the cached loader, filtering on id alone.
     */
    public static Map<Object,DynamicObject> queryByIds(Dimension dimension, Set<Long> ids){
        if(dimension==null||ids==null||ids.isEmpty()){
            return null;
        }

        QFBuilder builder = new QFBuilder();
        builder.add(new QFilter("id","in",ids));

        return BusinessDataServiceHelper.loadFromCache(dimension.getMemberModel(),builder.toArrays());
    }

    /**
     * Same as the Dimension overload, but resolves the member table from the dimension number
     * through SysDimensionEnum.
     */
    public static Map<Object,DynamicObject> queryByIds(String dimensionNumber, Set<Long> ids){
        if(StringUtils.isEmpty(dimensionNumber)||ids==null||ids.isEmpty()){
            return null;
        }

        QFBuilder builder = new QFBuilder();
        builder.add(new QFilter("id","in",ids));

        return BusinessDataServiceHelper.loadFromCache(SysDimensionEnum.getMemberTreemodelByNumber(dimensionNumber),builder.toArrays());
    }

    /**
     * Loads user-defined members of the model whose membersource is '1' and groups them by
     * dimension number, then by member number. A null model or no matching rows gives an empty
     * map, and a repeated number within one dimension keeps the last row read.
     */
    public static Map<String,Map<String,Member>> queryUserDefinedSysMember(final BizModel bizModel){
        Map<String,Map<String,Member>> userMembers = new HashMap<>();
        if(bizModel==null){
            return userMembers;
        }

        String userDefined = null;

        QFBuilder builder = new QFBuilder();
        builder.add(new QFilter("model","=",bizModel.getId()));
        userDefined = "epm_userdefinedmembertree";
        builder.add(new QFilter("membersource","=",'1'));

        Map<Object,DynamicObject> members = BusinessDataServiceHelper.loadFromCache(userDefined, FIELDS, builder.toArrays());
        if(members==null||members.isEmpty()){
            return userMembers;
        }

        Member member = null;
        Map<String,Member> memberMap = null;
        for(DynamicObject object:members.values()){
            member = Member.loadFromDynamicObject(object);
            if(userMembers.containsKey(member.getDimension().getNumber())){
                memberMap = userMembers.get(member.getDimension().getNumber());
            }else{
                memberMap = new HashMap<>();
                userMembers.put(member.getDimension().getNumber(), memberMap);
            }
            memberMap.put(member.getNumber(), member);
        }

        return userMembers;
    }


    /**
     * Collects placeholder member rows (id, number, dimension.number) for a cube. It first reads
     * the leaf user-defined members with membersource "1", then the VNone version, CNone currency
     * and ICNone inter-company members, in that order. The result is the rows appended in that
     * sequence.
     */
    public static List<Map<String, Object>> queryNoneMember(Long cubeId){
        List<Map<String, Object>> members = new LinkedList<>();
        QFBuilder builder = new QFBuilder();
        builder.add(new QFilter("model","=",cubeId));
        builder.add(new QFilter("membersource","=","1"));
        builder.add(new QFilter("isleaf","=","1"));

        DataSet ds = QueryServiceHelper.queryDataSet("queryNoneMember", "epm_userdefinedmembertree", "id, number, dimension.number", builder.toArrays(), null);
        try{
            List<Map<String, Object>> _members = CommonServiceHelper.transDataSet(ds);
            if (_members != null && !_members.isEmpty()) {
                members.addAll(_members);
            }
        }finally {
            if (ds != null) {
                ds.close();
            }
        }

        // The same builder and DataSet variable are reused for each of the four queries, so the
        // builder is cleared and the data set closed before each new query.
        builder.clear();
        builder.add(new QFilter("model","=",cubeId));
        builder.add(new QFilter("number", "=", "VNone"));
        ds = QueryServiceHelper.queryDataSet("queryNoneMember", SysDimensionEnum.Version.getMemberTreemodel(), "id, number, dimension.number", builder.toArrays(), null);
        try{
            List<Map<String, Object>> _members = CommonServiceHelper.transDataSet(ds);
            if (_members != null && !_members.isEmpty()) {
                members.addAll(_members);
            }
        }finally {
            if (ds != null) {
                ds.close();
            }
        }

        builder.clear();
        builder.add(new QFilter("model","=",cubeId));
        builder.add(new QFilter("number", "=", "CNone"));
        ds = QueryServiceHelper.queryDataSet("queryNoneMember", SysDimensionEnum.Currency.getMemberTreemodel(), "id, number, dimension.number", builder.toArrays(), null);
        try{
            List<Map<String, Object>> _members = CommonServiceHelper.transDataSet(ds);
            if (_members != null && !_members.isEmpty()) {
                members.addAll(_members);
            }
        }finally {
            if (ds != null) {
                ds.close();
            }
        }

        builder.clear();
        builder.add(new QFilter("model","=",cubeId));
        builder.add(new QFilter("number", "=", "ICNone"));
        ds = QueryServiceHelper.queryDataSet("queryNoneMember", SysDimensionEnum.InternalCompany.getMemberTreemodel(), "id, number, dimension.number", builder.toArrays(), null);
        try{
            List<Map<String, Object>> _members = CommonServiceHelper.transDataSet(ds);
            if (_members != null && !_members.isEmpty()) {
                members.addAll(_members);
            }
        }finally{
            if (ds != null) {
                ds.close();
            }
        }

        return members;
    }


    /**
     * Maps dimension number to the id of its placeholder member. Rows come in queryNoneMember's
     * order and later rows overwrite earlier ones, so two user-defined leaves in one dimension
     * leave the id of the second. Each id must already be a Long for the cast to succeed.
     */
    public static Map<String, Long> queryNoneMemberIds(Long cubeId){

        Map<String, Long> memberMap = new HashMap<>();
        // A null or zero cube id returns this mutable empty map, while the normal path returns an
        // unmodifiable view.
        if(cubeId==null||cubeId==0L){
            return memberMap;
        }

        List<Map<String, Object>> members = MemberServiceHelper.queryNoneMember(cubeId);
        if(members!=null){
            for(Map<String, Object> member:members){
                memberMap.put((String)member.get("dimension.number"), (Long)member.get("id"));
            }
        }

        return Collections.unmodifiableMap(memberMap);
    }

    /**
     * Always returns a new, empty, mutable map.
     */
    public static Map<String, Set<String>> getDefaultMember(){
        Map<String, Set<String>> memberMap = new HashMap<>();
        return memberMap;
    }

    /**
     * Numbers of Metric members whose isagg flag is "1"; a null or zero model id gives an empty
     * set without querying.
     */
    public static Set<String> getAggregateMember(Long modelId){
        Set<String> memberSet = new HashSet<>();
        if(modelId==null||modelId==0L){
            return memberSet;
        }

        QFBuilder builder = new QFBuilder();
        builder.add(new QFilter("model","=",modelId));
        builder.add(new QFilter("isagg","=","1"));

        DataSet ds = QueryServiceHelper.queryDataSet("queryMetricAggMember", SysDimensionEnum.Metric.getMemberTreemodel(), "id, number,isagg", builder.toArrays(), null);
        try{
            if(ds!=null){
                Row row = null;
                while(ds.hasNext()){
                    row = ds.next();
                    memberSet.add(row.getString("number"));
                }
            }
        }finally {
            if(ds!=null){
                ds.close();
            }
        }

        return memberSet;
    }

    /**
     * Numbers of Account members whose data type is text, date, rate or enum; a null or zero model
     * id gives an empty set.
     */
    public static Set<String> getNotAggregateMemberByAccount(Long modelId){
        Set<String> memberSet = new HashSet<>();
        if(modelId==null||modelId==0L){
            return memberSet;
        }

        Set<String> filter = new HashSet<>();
        filter.add(MetricDataTypeEnum.TEXT.getIndex());
        filter.add(MetricDataTypeEnum.DATE.getIndex());
        filter.add(MetricDataTypeEnum.RATE.getIndex());
        filter.add(MetricDataTypeEnum.ENUM.getIndex());

        QFBuilder builder = new QFBuilder();
        builder.add(new QFilter("model","=",modelId));
        builder.add(new QFilter("datatype","in",filter));

        DataSet ds = QueryServiceHelper.queryDataSet("queryMetricAggMember", SysDimensionEnum.Account.getMemberTreemodel(), "id, number", builder.toArrays(), null);
        try{
            if(ds!=null){
                Row row = null;
                while(ds.hasNext()){
                    row = ds.next();
                    memberSet.add(row.getString("number"));
                }
            }
        }finally {
            if(ds!=null){
                ds.close();
            }
        }

        return memberSet;
    }

    /**
     * Numbers of Metric members whose data type is currency or non-monetary; a null or zero model
     * id gives an empty set.
     */
    public static Set<String> getAggregateMemberByMetric(Long modelId){
        Set<String> memberSet = new HashSet<>();
        if(modelId==null||modelId==0L){
            return memberSet;
        }

        Set<String> filter = new HashSet<>();
        filter.add(MetricDataTypeEnum.CURRENCY.getIndex());
        filter.add(MetricDataTypeEnum.NONMONETARY.getIndex());

        QFBuilder builder = new QFBuilder();
        builder.add(new QFilter("model","=",modelId));
        builder.add(new QFilter("datatype","in",filter));

        DataSet ds = QueryServiceHelper.queryDataSet("queryMetric", SysDimensionEnum.Metric.getMemberTreemodel(), "id, number", builder.toArrays(), null);
        try{
            if(ds!=null){
                Row row = null;
                while(ds.hasNext()){
                    row = ds.next();
                    memberSet.add(row.getString("number"));
                }
            }
        }finally {
            if(ds!=null){
                ds.close();
            }
        }

        return memberSet;
    }

    /**
     * Turns a long number into a back-quoted dotted path: "Entity!A!B" becomes "`Entity`.`A`.`B`".
     * A null long number throws KDBizException.
     */
    public static String getMdx(String longNumber){
        if(longNumber==null){
            throw new KDBizException(ResManager.loadKDString("维度成员的长编码不允许为空。", "MemberServiceHelper_0", "epm-eb-common", new Object[0]));
        }

        String mdxNumber = null;
        // String.split drops trailing empty parts and keeps leading ones, so "A!B!" gives
        // "`A`.`B`", "!A" gives "``.`A`", and an empty string gives "``".
        String[] strings = longNumber.split("!");
        if(strings!=null){
            StringBuilder mdx = new StringBuilder();
            int in = strings.length;
            for(int i=0;i<in;i++){
                mdx.append("`").append(strings[i]).append("`").append(".");
            }
            // Every part appends a trailing dot, and this removes the last one.
            if(mdx.length()>0){
                mdx.setLength(mdx.length()-1);
            }

            mdxNumber = mdx.toString();
        }else{
            mdxNumber = "`"+longNumber+"`";
        }
        return mdxNumber;
    }

    /**
     * Numbers of members that do not aggregate; a null or zero cube id returns null rather than an
     * empty set. With a cache helper it checks the leaf members of every dimension in that helper,
     * and without one it reads Metric members with isagg '0'.
     */
    public static Set<String> getNotAggMember(Long cubeId, IModelCacheHelper modelCacheHelper) {
        if(cubeId==null || cubeId ==0){
            return null;
        }
        Set<String> notAgg = new HashSet<>();

        if (modelCacheHelper != null){
            List<kd.epm.eb.common.cache.impl.Dimension> dimensionList = modelCacheHelper.getDimensionList();
            for (kd.epm.eb.common.cache.impl.Dimension temp : dimensionList) {
                kd.epm.eb.common.cache.impl.Dimension dimension = modelCacheHelper.getDimension(temp.getNumber());
                if(dimension != null ){
                    for( kd.epm.eb.common.cache.impl.Member member : dimension.getLeafMembers()){
                       String hasAgg = member.getPropertyValue("hasAgg");
                        String aggType = member.getPropertyValue("aggType");
                        // 有是否聚合属性时按其判断
                       if (StringUtils.isNotEmpty(hasAgg)){
                           if(!member.hasAgg()){
                               notAgg.add(member.getNumber());
                           }
                       }else{
                           // 否则按聚合类型判断
                           if(StringUtils.isNotEmpty(aggType) && aggType.equals("5")){
                               notAgg.add(member.getNumber());
                           }
                       }
                    }
                }
            }

        }else {

            QFBuilder builder = new QFBuilder();
            builder.add(new QFilter("model","=",cubeId));
            builder.add(new QFilter("isagg","=",'0'));

            Map<Object,DynamicObject> metrics = BusinessDataServiceHelper.loadFromCache(SysDimensionEnum.Metric.getMemberTreemodel(), "number", builder.toArrays());
            if(metrics!=null){
                for(DynamicObject metric:metrics.values()){
                    notAgg.add(metric.getString("number"));
                }
            }
        }
        return notAgg;
    }

    public static Set<String> getOtherMember(Long cubeId, IModelCacheHelper modelCacheHelper) {
        // Returns numbers of metric leaf members whose data type is text, date or enum.
        return getOtherMember(cubeId, modelCacheHelper, true);
    }

    public static Set<Long> getOtherMemberIds(Long cubeId, IModelCacheHelper modelCacheHelper) {
        // Same selection as getOtherMember, but returns member ids.
        return getOtherMember(cubeId, modelCacheHelper, false);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Set getOtherMember(Long cubeId, IModelCacheHelper modelCacheHelper, boolean isReturnNumber){
        Set returnSet = new LinkedHashSet<>();
        if(cubeId==null || cubeId ==0){
            return returnSet;
        }

        Set<String> dataType = new HashSet<>();
        dataType.add(DataTypeEnum.TXT.getOIndex());
        dataType.add(DataTypeEnum.DATETP.getOIndex());
        dataType.add(DataTypeEnum.ENUMTP.getOIndex());

        if (modelCacheHelper != null) {
            kd.epm.eb.common.cache.impl.Dimension dimension = modelCacheHelper.getDimension(SysDimensionEnum.Metric.getNumber());
            if(dimension != null ){
                for( kd.epm.eb.common.cache.impl.Member member : dimension.getLeafMembers()){
                    if(dataType.contains(member.getDatatype())){
                        if(isReturnNumber) {
                            returnSet.add(member.getNumber());
                        }else{
                            returnSet.add(member.getId());
                        }
                    }
                }
            }

        } else {
            QFBuilder builder = new QFBuilder();
            builder.add(new QFilter("model","=",cubeId));
            builder.add(new QFilter("datatype","in",dataType));

            Map<Object, DynamicObject> metrics = BusinessDataServiceHelper.loadFromCache(SysDimensionEnum.Metric.getMemberTreemodel(), "id, number", builder.toArrays());
            if(metrics!=null){
                for(DynamicObject metric:metrics.values()){
                    if (isReturnNumber) {
                        returnSet.add(metric.getString("number"));
                    } else {
                        returnSet.add(metric.getLong("id"));
                    }
                }
            }
        }
        return returnSet;
    }

    /**
     * 左分词，从第二个node开始(当前只有 ！)
     * 例如： !A!B!C! 拆分结果为 A，B
     */
    public static Set<String> longNumberTokenizer(String longNumber){
        // Drops the first and last segments and keeps the ones in between: "Entity!A!B" gives {A},
        // and "Entity!A" gives an empty set because it has fewer than three parts. A null argument
        // throws NullPointerException.
        Set<String> nodeNumberSet = new HashSet<>(16);
        String[] split = longNumber.split("!");
        int splitLength = split.length;
        if(splitLength<3){
            return nodeNumberSet;
        }
        for (int i = 1; i < splitLength; i++) {
            if (i==splitLength-1) {
                continue;
            } else {
                nodeNumberSet.add(split[i]);
            }

        }
        return nodeNumberSet;
    }

    public static Map<String, Boolean> checkEntityMemberPathInnerOrg(Long modelId,
                                                                     String entityModelNumber,
                                                                     String longNumber) {
        // The single long number goes into a mutable set because the batch path of
        // checkEntityMembersPathInnerOrg removes entries from the set it receives.
        Set<String> longNumberSet = new HashSet<>(16);
        longNumberSet.add(longNumber);
        return checkEntityMembersPathInnerOrg(modelId,entityModelNumber,longNumberSet);
    }

    /**
     * 校验实体主数据长编码上所有成员节点的‘是否内部往来单位’字段，返回 map
     * @param modelId  模型id
     * @param entityModelNumber  实体标识
     * @param longNumberSet 实体主数据长编码
     * @return      Map<String  实体主数据长编码
     *                 ,Boolean 是否内部往来单位>
     */
    public static Map<String, Boolean> checkEntityMembersPathInnerOrg(Long modelId,
                                                                     String entityModelNumber,
                                                                     Set<String> longNumberSet) {
        // Throws KDBizException for a null model id, an entity table outside ENTITY_MODEL or an
        // empty set; a null set throws NullPointerException. The result maps each long number to
        // whether an inner-org node was found on its path or below it. Long numbers with no
        // verdict may be missing from the map.
        boolean bol = IDUtils.isNull(modelId)
                || !ENTITY_MODEL.contains(entityModelNumber)
                || longNumberSet.isEmpty();
        if(bol){
            throw new KDBizException(ResManager.loadKDString("参数错误，查询失败。", "MemberServiceHelper_1", "epm-eb-common", new Object[0]));
        }
        QFilter modelFilter = new QFilter("model", "=", modelId);
        // Matches any member whose long number starts with the Entity dimension number followed by
        // '!'. When the model has no such row, the method returns an empty map at once.
        QFilter existsChildFilter = new QFilter(LONG_NUMBER_FIELD, "like", SysDimensionEnum.Entity.getNumber().concat(LIKE_SUFFIX));
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add(modelFilter).add(existsChildFilter);

        // 判断是否存在子节点
        if( !QueryServiceHelper.exists(entityModelNumber, qfBuilder.toArray())){
            return new HashMap<>();
        }
        QFilter isLeafFilter = new QFilter("isleaf", "=", true);
        // Fewer than 10 long numbers are checked one by one with existence queries. Larger sets
        // load every leaf of the model once and work in memory.
        if(longNumberSet.size()<10){
             return simpleCheckNumber(entityModelNumber, longNumberSet, modelId, isLeafFilter, qfBuilder);
        }
        qfBuilder.clear();
        qfBuilder.add(modelFilter).add(isLeafFilter);
        DynamicObjectCollection allLeafChildDy = QueryServiceHelper.query(entityModelNumber, "id, longnumber", qfBuilder.toArray());


        // 收集所有叶子节点的长编码
        Set<String> set = new HashSet<>();
        // Long numbers of every leaf in the model; only input long numbers found among them are
        // treated as leaves below.
        for (DynamicObject dy : allLeafChildDy) {
            set.add(dy.getString(LONG_NUMBER_FIELD));
        }

        Set<String> childSet = new HashSet<>(16);

        set.forEach(str -> {
            if (longNumberSet.contains(str)) {
                childSet.add(str);
            }
        });

        // Leaves are decided by their ancestors alone. queryParent fetches the ancestor nodes by
        // number, and checkChildNumber marks a leaf true when any of them is an inner org.
        DynamicObjectCollection childDy = queryParent(childSet, qfBuilder, modelFilter, entityModelNumber);
        Map<String, Boolean> map = checkChildNumber(childDy,childSet);

        // The caller's set is modified here, so it must be mutable, and after the call it holds
        // only the non-leaf long numbers. With {"Entity!A!L", "Entity!A"} where L is a leaf, only
        // "Entity!A" remains.
        longNumberSet.removeAll(childSet);
        if (longNumberSet.isEmpty()) {
            return map;
        }

        // Non-leaf long numbers are checked against both their ancestors and their descendants,
        // and the leaf results are then merged in.
        DynamicObjectCollection parentDy = queryParent(longNumberSet, qfBuilder, modelFilter, entityModelNumber);
        Map<String,Boolean> map1 = checkParentNumber(entityModelNumber,parentDy,longNumberSet,modelFilter);
        map1.putAll(map);
        return map1;
    }

    private static Map<String, Boolean> simpleCheckNumber(String entityModelNumber,
                                                          Set<String> longNumberSet,
                                                          Long modelId,
                                                          QFilter isleafFilter,
                                                          QFBuilder qfBuilder) {
        // Each long number gets its own exists check. modelFilter is rebuilt on every pass because
        // QFilter.and changes the filter it is called on.
        Map<String, Boolean> resultMap = new HashMap<>(16);
        for (String longNumber : longNumberSet) {
            qfBuilder.clear();
            QFilter modelFilter = new QFilter("model", "=", modelId);
            QFilter longNumberFilter = new QFilter(LONG_NUMBER_FIELD, "=", longNumber);
            qfBuilder.add(modelFilter).add(longNumberFilter).add(isleafFilter);

            // True when the long number names a leaf row, which decides whether descendants are
            // searched as well.
            boolean isleafExists = QueryServiceHelper.exists(entityModelNumber, qfBuilder.toArray());

            Set<String> nodeNumberSet = longNumberTokenizer(longNumber);

            QFilter orFilter = null;
            // With fewer than three segments there are no in-between nodes, so only descendants
            // are searched, whether or not the node is a leaf.
            if(nodeNumberSet.isEmpty()){
                modelFilter.and(LONG_NUMBER_FIELD ,"like",longNumber.concat(LIKE_SUFFIX));
            }else{
                // For "Entity!A!B" this searches member number A, and also "Entity!A!B!%" when B
                // is not a leaf. The last node B itself is not among the numbers searched.
                orFilter = new QFilter("number","in",nodeNumberSet);
                // 非叶子节点时同时匹配其下级
                if(!isleafExists){
                    orFilter.or(LONG_NUMBER_FIELD ,"like",longNumber.concat(LIKE_SUFFIX));
                }
            }

            if(orFilter!=null){
                modelFilter.and(orFilter);
            }
            // The final filter is model AND (in-between numbers OR descendants) AND isinnerorg,
            // and its existence becomes the result for this long number.
            modelFilter.and(IS_INNER_ORG_FIELD,"=",true);

            resultMap.put(longNumber, QueryServiceHelper.exists(entityModelNumber, modelFilter.toArray()));
        }
        return resultMap;
    }

    private static Map<String, Boolean> checkParentNumber(String entityModelNumber,
                                                          DynamicObjectCollection dys,
                                                          Set<String> numberSet,
                                                          QFilter modelQFilter){

        // Starts from the ancestor verdicts for each long number.
        Map<String ,Boolean> parentMap = checkNumber(dys, numberSet);

        // 检查各长编码的下级中是否存在内部往来单位
        QFilter innerorgFilter = new QFilter(IS_INNER_ORG_FIELD, "=", true);
        QFBuilder qfBuilder =new QFBuilder();


        // merge ORs the ancestor verdict with the descendant check, and adds an entry when no
        // ancestor verdict exists. A long number with fewer than three segments is therefore
        // decided by its descendants alone.
        for (String childNumber : numberSet) {
            QFilter longNumberFilter = new QFilter(LONG_NUMBER_FIELD, "like", childNumber.concat(LIKE_SUFFIX));
            qfBuilder.add(modelQFilter).add(longNumberFilter).add(innerorgFilter);
            boolean exists = QueryServiceHelper.exists(entityModelNumber, qfBuilder.toArray());
            parentMap.merge(childNumber, exists, (a, b) -> b || a);
            // The builder is cleared after each long number so the next check does not AND in the
            // previous like filter.
            qfBuilder.clear();
        }

        return parentMap;
    }

    private static Map<String, Boolean> checkChildNumber(DynamicObjectCollection query, Set<String> childSet) {

        // Leaves use the ancestor check with no descendant search.
        return checkNumber(query, childSet);

    }

    /**
     * @param dys    数据集合
     * @param numberSet 校验的目标编码集合
     */
    private static Map<String, Boolean> checkNumber(DynamicObjectCollection dys, Set<String> numberSet) {
        // Returns an empty map when no ancestor rows were loaded, so callers get no verdict from
        // this step. Long numbers with fewer than three segments are skipped and get no entry.
        Map<String ,List<DynamicObject>> map = new HashMap<>(16);
        if(dys.isEmpty()){
            return new HashMap<>(8);
        }
        for (String childNumber : numberSet) {
            Set<String> tempSet = new HashSet<>(16);
            String[] split =childNumber.split("!");
            int splitLength = split.length;
            if(splitLength<3){
                continue;
            }
            // In-between segments are collected the same way longNumberTokenizer does it.
            for (int i = 1; i < splitLength; i++) {
                if (i==splitLength-1) {
                    continue;
                } else {
                    tempSet.add(split[i]);
                }
            }
            List<DynamicObject> orDefault = map.getOrDefault(childNumber, new ArrayList<>());
            // Rows are matched by member number alone. For "Entity!A!B!C" with rows A (isinnerorg
            // false) and B (true), the set {A, B} yields true.
            List<DynamicObject> number = dys.stream().filter(dy -> tempSet.contains(dy.getString("number"))).collect(Collectors.toList());
            orDefault.addAll(number);
            map.put(childNumber,orDefault);
        }
        Map<String, Boolean> numberMap = new HashMap<>(numberSet.size());
        Set<Map.Entry<String, List<DynamicObject>>> entries = map.entrySet();
        for (Map.Entry<String, List<DynamicObject>> entity : entries) {
            List<DynamicObject> value = entity.getValue();
            long isinnerorg = value.stream().filter(dy -> dy.getBoolean("isinnerorg")).count();
            numberMap.put(entity.getKey(), isinnerorg > 0);
        }
        return numberMap;
    }

    /**
     * 根据长编码解析出上级节点集合(多层)
     * @param longNumbers  数据长编码集合
     * @return  上级节点编码集合
     */
    private static Set<String> getParentNumberFromLongNumber(Set<String> longNumbers) {
        // Union of the in-between segments of all long numbers: {"Entity!A!B!C", "Entity!D!E"}
        // gives {A, B, D}.
        Set<String> numberSet = new HashSet<>(16);
        for (String number : longNumbers) {
            String[] split = number.split("!");
            int splitLength = split.length;
            if(splitLength<3){
                continue;
            }
            for (int i = 1; i < splitLength; i++) {
                if (i==splitLength-1) {
                    continue;
                } else {
                    numberSet.add(split[i]);
                }

            }
        }
        
        return numberSet;
    }

    /**
     * 返回内部单位或者外部单位
     */
    public static DynamicObject getInnOrOutOrg(@NotNull Long modelId, boolean isInner) {

        // Reads the inter-company member numbered ICEntity when isInner is true and ICOEntity
        // otherwise, within the model.
        QFBuilder builder = new QFBuilder();
        builder.add("model", "=", modelId);
        builder.add("number", "=", isInner ? "ICEntity" : "ICOEntity");

        return QueryServiceHelper.queryOne("epm_icmembertree", "id,longnumber,isleaf,dimension,model", builder.toArrays());
    }

    public static Map<String,DynamicObject> getInnAndOutOrg(@NotNull Long modelId) {
        Set<String> numbers = new HashSet<>();
        numbers.add("ICEntity");
        numbers.add("ICOEntity");

        QFBuilder builder = new QFBuilder();
        builder.add("model", "=", modelId);
        builder.add("number", "in", numbers);

        // Reads both inter-company members of the model at once.
        DynamicObjectCollection objs = QueryServiceHelper.query("epm_icmembertree", "id,number,longnumber,isleaf,dimension,model", builder.toArrays());

        // The map holds zero, one or two entries keyed by number, and toMap throws
        // IllegalStateException if two rows share a number.
        return objs.stream().collect(Collectors.toMap(obj ->obj.getString("number"), obj -> obj));
    }

    /**
     * 根据实体标识、longnumberset、qfbuilder、模型筛选条件查询长编码上的所有上级节点(多层)
     * @param longNumberSet  长编码集合
     * @param qfBuilder  查询构建
     * @param modelFilter  模型筛选条件
     * @param entityModelNumber  实体标识
     * @return  dycollection
     */
    private static DynamicObjectCollection queryParent(Set<String> longNumberSet,
                                                       QFBuilder qfBuilder,
                                                       QFilter modelFilter,
                                                       String entityModelNumber) {
        // 拆分长编码，得到各层上级节点编码
        Set<String> tokenizer = getParentNumberFromLongNumber(longNumberSet);

        // 查询这些上级节点
        qfBuilder.clear();
        // The caller's builder still carries earlier filters, so it is cleared above before the
        // model and number filters are set. Rows come back with SELECT_FIELDS so checkNumber can
        // read number and isinnerorg.
        QFilter numberFilter = new QFilter("number", "in", tokenizer);
        qfBuilder.add(modelFilter).add(numberFilter);
        DynamicObjectCollection query = QueryServiceHelper.query(entityModelNumber, SELECT_FIELDS, qfBuilder.toArray());
        return query;
    }

    /**
     *提示编码对应的成员不存在
     */
    public static void memberNotExist(String dimNumber,String memNumber,Long viewId,String templateNum){

        // Every path throws KDBizException. The view-specific message is used only when a view id
        // is given and that view is found, and the template number is added when it is non-empty;
        // otherwise the generic message names the dimension and member number.
        DynamicObject dynamicObject;
        if(IDUtils.isNotNull(viewId)){
            if ((dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(viewId, "eb_dimensionview", "name")) != null) {
                if(StringUtils.isNotEmpty(templateNum)){
                    throw new KDBizException(ResManager.loadResFormat("维度[%1]中编码为：%2 的维度成员在维度视图：%3 中不存在，请检查。模板：%4","MemberServiceHelper_4", "epm-eb-common",
                            new Object[]{dimNumber, memNumber,dynamicObject.getString("name"),templateNum}));
                }
                throw new KDBizException(ResManager.loadResFormat("维度[%1]中编码为：%2 的维度成员在维度视图：%3 中不存在，请检查。","MemberServiceHelper_2", "epm-eb-common",
                        new Object[]{dimNumber, memNumber,dynamicObject.getString("name")}));
            }
        }
        //维度%1中编码为：%2的维度成员不存在，请检查。
        throw new KDBizException(ResManager.loadResFormat("维度%1中编码为：%2的维度成员不存在，请检查。","MemberServiceHelper_3", "epm-eb-common",
                new Object[]{dimNumber, memNumber}));
    }

    public static kd.epm.eb.common.cache.impl.Member addCosmicMember(kd.epm.eb.common.cache.impl.Member member,Long dataSetId){

        kd.epm.eb.common.cache.impl.Dimension dimension = member.getDimension();
        // The invisible member's number is the source number with "._inv" appended, so "6001"
        // becomes "6001._inv".
        final String number = member.getNumber()+"._inv";
        String dimensionNumber=dimension.getNumber();

        // The length check runs before anything is read or saved, so a number too long for the
        // number field fails with no changes made.
        if (!MetaUtils.verifyMetaLength(SysDimensionEnum.getMemberTreemodelByNumber(dimensionNumber), "number", number)) {
            throw new KDBizException(ResManager.loadKDString("维度成员编码过长，不允许审批调整","Fn_4", "epm-eb-formplugin", new Object[0]));
        }

        Long dimensionId = dimension.getId();
        String memberModel = dimension.getMemberModel();
        Model model = dimension.getModel();
        Long modelId = model.getId();
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(model.getId());
        Map<String, Long> viewsByDataSet = modelCache.getViewsByDataSet(dataSetId);
        // View of this dimension for the given data set; it may be null when the data set assigns
        // no view.
        Long viewId = viewsByDataSet.get(dimensionNumber);

        DynamicObject viewMemberDy = null;
        QFilter qFilter = new QFilter("model", "=",modelId);
        qFilter.and(new QFilter("dimension", "=",dimensionId));
        qFilter.and(new QFilter("number", "=",member.getNumber()));
        String fields = "id,view,level,longnumber";

        // An analyze member takes both its parent view row and its view id from a view member row
        // found by number, with no view filter, so such a row must exist. Otherwise a parent view
        // row is sought only in the data set's view, when there is one.
        if(member.isAnalyzeMember()){
            viewMemberDy = BusinessDataServiceHelper.loadSingle("eb_viewmember",fields,qFilter.toArray());
            viewId = viewMemberDy.getLong("view_id");
        }else if(IDUtils.isNotNull(viewId)) {
            qFilter.and(new QFilter("view", "=",viewId));
            viewMemberDy = BusinessDataServiceHelper.loadSingle("eb_viewmember",fields,qFilter.toArray());
        }

        // When the cache already has the "._inv" member for this view, it is returned and nothing
        // is created.
        kd.epm.eb.common.cache.impl.Member cosmicMember = modelCache.getMember(dimensionNumber, viewId, number);
        if(cosmicMember!=null){
            return cosmicMember;
        }

        Long userId = UserUtils.getUserId();
        Date now = TimeServiceHelper.now();

        // A base "._inv" member may already exist from an earlier call for another view. In that
        // case it is only reloaded, and just the view member is added below.
        kd.epm.eb.common.cache.impl.Member baseCosmicMember = dimension.getStructOfMember(number);
        DynamicObject memberDy = null;
        DynamicObject cosmicMemberDy;
        if(baseCosmicMember==null){
            // The source member's full row supplies the fields copied into the new one.
            memberDy = BusinessDataServiceHelper.loadSingle(member.getId(),memberModel);
            cosmicMemberDy = BusinessDataServiceHelper.newDynamicObject(memberModel);

            cosmicMemberDy.set("id", kd.epm.eb.common.ebcommon.common.util.GlobalIdUtil.genGlobalLongId());

            cosmicMemberDy.set("number", number);
            cosmicMemberDy.set("parent",member.getId());
            String name = memberDy.get("name") + "._inv";
            // The name gets the same "._inv" suffix and is cut to 255 characters after the suffix
            // is added.
            if(name.length()>255){
                name=name.substring(0,255);
            }
            cosmicMemberDy.set("name",name);
            cosmicMemberDy.set("description",memberDy.get("description"));
            cosmicMemberDy.set("simplename",memberDy.get("simplename"));
            cosmicMemberDy.set("status",memberDy.get("status"));
            cosmicMemberDy.set("creator",userId);
            cosmicMemberDy.set("modifier",userId);
            cosmicMemberDy.set("createtime",now);
            cosmicMemberDy.set("modifytime",now);
            cosmicMemberDy.set("aggoprt", AggOprtEnum.ADD.getSign());
            cosmicMemberDy.set("storagetype", StorageTypeEnum.STORAGE.getIndex());
            cosmicMemberDy.set("model",memberDy.get("model"));
            cosmicMemberDy.set("dimension",memberDy.get("dimension"));
            // The new member is a leaf one level below the source. Its long number extends the
            // source's, so "Account!6001" becomes "Account!6001!6001._inv".
            cosmicMemberDy.set("level",memberDy.getInt("level") + 1);
            cosmicMemberDy.set("dseq",1);
            cosmicMemberDy.set("longnumber",memberDy.getString("longnumber") + '!' + number);
            cosmicMemberDy.set("isleaf","1");
            cosmicMemberDy.set("enable","0");
            cosmicMemberDy.set("disable","1");
            cosmicMemberDy.set("disabledate",memberDy.getDate("disabledate"));
            cosmicMemberDy.set("membersource", MemberSourceEnum.COSMIC_INVISIBLE.getIndex());
            cosmicMemberDy.set("customvalues",memberDy.get("customvalues"));

            // Property entries are copied only for the Account and Entity dimensions or a
            // non-preset dimension. For Entity members, the inner, outer, merger and exchange-rate
            // flags are reset to '0' and executor and owner to 0.
            boolean hasProperty = false;

            if (SysDimensionEnum.Account.getNumber().equals(dimensionNumber)) {
                cosmicMemberDy.set("dataset", memberDy.get("dataset"));
                cosmicMemberDy.set("accounttype", memberDy.get("accounttype"));
                cosmicMemberDy.set("drcrdirect", memberDy.get("drcrdirect"));
                hasProperty = true;
            } else if (SysDimensionEnum.Entity.getNumber().equals(dimensionNumber)) {
                cosmicMemberDy.set("currency", memberDy.get("currency"));
                cosmicMemberDy.set("mergernode", '0');
                cosmicMemberDy.set("isinnerorg", '0');
                cosmicMemberDy.set("isouterorg", '0');
                cosmicMemberDy.set("isexchangerate", '0');
                cosmicMemberDy.set("executor", 0L);
                cosmicMemberDy.set("owner", 0L);
                hasProperty = true;
            }
            if (!dimension.isPreset()) {
                cosmicMemberDy.set("datatype", memberDy.get("datatype"));
                hasProperty = true;
            }

            try {
                if(hasProperty) {
                    DynamicObjectCollection propertyentry = memberDy.getDynamicObjectCollection("propertyentry");
                    DynamicObjectCollection propertyentryCopy = cosmicMemberDy.getDynamicObjectCollection("propertyentry");

                    DynamicObject propertyCopy;
                    for (DynamicObject property : propertyentry) {
                        // Each copied entry gets a fresh id and keeps the source entry's seq and
                        // property value.
                        propertyCopy = new DynamicObject(propertyentryCopy.getDynamicObjectType());
                        propertyCopy.set("id", kd.epm.eb.common.ebcommon.common.util.GlobalIdUtil.genGlobalLongId());
                        propertyCopy.set("seq", property.get("seq"));
                        propertyCopy.set("propertyvalue", property.get("propertyvalue"));
                        propertyentryCopy.add(propertyCopy);
                    }
                }
            } catch (Exception e) {
            }
            SaveServiceHelper.save(new DynamicObject[] { cosmicMemberDy });
        }else {
            cosmicMemberDy = BusinessDataServiceHelper.loadSingle(baseCosmicMember.getId(),memberModel);
        }

        // A view member is created only when a parent view row was found. It hangs under that row,
        // points to the base member through memberid, and extends the parent's view long number
        // with the new number.
        if(viewMemberDy!=null){
            final DynamicObject viewMember = BusinessDataServiceHelper.newDynamicObject("eb_viewmember");
            viewMember.set("id", GlobalIdUtil.genGlobalLongId());
            viewMember.set("number",cosmicMemberDy.get("number"));
            viewMember.set("name",cosmicMemberDy.get("name"));
            viewMember.set("parent",viewMemberDy.get("id"));
            viewMember.set("model",modelId);
            viewMember.set("dimension",dimensionId);
            viewMember.set("view",viewId);
            viewMember.set("membersource",MemberSourceEnum.COSMIC_INVISIBLE.getIndex());
            viewMember.set("isleaf","1");
            viewMember.set("enable","0");
            viewMember.set("disable","1");
            viewMember.set("level",viewMemberDy.getInt("level") + 1);
            viewMember.set("dseq",1);
            viewMember.set("longnumber",viewMemberDy.getString("longnumber") + '!' + number);
            viewMember.set("memberid",cosmicMemberDy.get("id"));
            viewMember.set("aggoprt",AggOprtEnum.ADD.getSign());
            viewMember.set("modifydate", now);
            viewMember.set("modifier", userId);
            viewMember.set("status", "C");
            SaveServiceHelper.save(new DynamicObject[]{viewMember});
        }

        // These run after the member rows are saved: the dimension version and member property
        // cache version are bumped, then the event naming the new dimension member is published.
        CubeUtils.updateDimensionVersion(modelId, dimensionId, null, false);
        //更新成员属性缓存版本
        MemberPropCacheService.updateVersion(modelId, dimensionId);

        //发布虚拟成员新增事件
        VirtualMemberAddEvent virtualMemberAddEvent = new VirtualMemberAddEvent();
        virtualMemberAddEvent.setModelId(modelId);
        virtualMemberAddEvent.putVirtualMemberMap(dimensionNumber,number);
        VirtualMemberAddPublisher.publishMessage(virtualMemberAddEvent);

        // The cube updates and the final lookup use the helper obtained with the extra true
        // argument, not the modelCache instance used above.
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(model.getId(), true);
        List<Dataset> datasets;
        // For the Account dimension, only the given data set's cube is updated; for other
        // dimensions, every data set of the model is.
        if(SysDimensionEnum.Account.getNumber().equals(dimensionNumber)){
            DatasetServiceHelper datasetServiceHelper = DatasetServiceHelper.getInstance();
            Dataset dataSet = datasetServiceHelper.getDataSet(dataSetId);
            datasets = Collections.singletonList(dataSet);
        }else {
            datasets = DatasetServiceHelper.getAllDatasets(modelCacheHelper.getModelobj().getId());
        }

        for(final Dataset dataset:datasets){
            try {
                ShrekCubeServiceHelper.updateCube(
                        modelCacheHelper.getModelobj(),
                        dataset,
                        modelCacheHelper,
                        ShrekConfigServiceHelper.getBgMDConfig());
            } catch (Exception ex) {
                // The first failing cube update is rethrown as KDBizException with only the
                // original message. By then the member rows are saved and earlier data sets are
                // already updated.
                throw new KDBizException(ex.getMessage());
            }
        }

        // The result is read from the helper used for the cube updates, by dimension number, view
        // and the new number.
        return modelCacheHelper.getMember(dimensionNumber, viewId, number);
    }

    /**
     * 获取关联视图组的所有视图
     */
    public static List<Long> getViewGroupViewsByViewId(Long viewId) {

        // Collects the view's group and that group's parent, when set, then returns every view
        // whose group or group parent is in that list. For a view in group G under parent P, this
        // covers views in G or P and views in groups whose parent is G or P. An unknown view or no
        // match gives an empty list.
        DynamicObject object = QueryServiceHelper.queryOne("eb_dimensionview", "viewgroup,viewgroup.parent", new QFilter("id", "=", viewId).toArray());
        if (object != null) {

            List<Long> viewGroupIds = new ArrayList<>(2);
            viewGroupIds.add(object.getLong("viewgroup"));
            if (IDUtils.isNotEmptyLong(object.getLong("viewgroup.parent"))) {
                viewGroupIds.add(object.getLong("viewgroup.parent"));
            }
            DynamicObjectCollection query = QueryServiceHelper.query("eb_dimensionview", "id", new QFilter("viewgroup", "in", viewGroupIds).or("viewgroup.parent", "in", viewGroupIds).toArray());
            if (CollectionUtils.isNotEmpty(query)) {
                return query.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
            }
        }
        return new ArrayList<>(0);
    }
}
