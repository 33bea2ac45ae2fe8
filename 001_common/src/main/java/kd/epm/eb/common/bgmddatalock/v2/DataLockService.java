/*
 * Keeps one data-lock checker per model and business model in a local Guava cache, and checks each
 * cached entry against a version token held in the shared Cache. It also maintains lock cases and
 * their detail rows, and turns them into lock rules on every cube of the business model's
 * datasets. getCheckerByBizModel rebuilds a cached context when the shared token no longer
 * matches, and clearCache removes both the token and the local entry so the next read rebuilds.
 * lock and unLock find or create a matching case, add or delete detail rows, then call
 * updateCaseLock to create, alter or drop cube rules named caseId_period, and finally clear the
 * cache. The first initCache for a model rebuilds the rules for all of that model's cases.
 */
package kd.epm.eb.common.bgmddatalock.v2;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.eventbus.event.MemberChangeEvent;
import kd.epm.eb.common.olapdao.BgmdShrekLockDao;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.BusinessModelServiceHelper;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UpdateRecordHelper;
import kd.epm.eb.common.utils.cache.Cache;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Singleton service; the checker cache, the version keys in the shared Cache and the cube lock
 * rules are the state its methods share.
 */
public class DataLockService {
    /**
     * Returned by getInstance; the cache loader below builds entries through this instance.
     */
    private static final DataLockService service = new DataLockService();

    private static final Log log = LogFactory.getLog(DataLockService.class);

    /**
     * Local cache keyed "modelId:bizModelId". It holds at most MODEL_MAX_SIZE entries, and each
     * entry expires MODEL_OVER_TIME hours after its last access.
     */
    private static LoadingCache<String, DataLockCacheContext> caches = CacheBuilder.newBuilder()
            .maximumSize(DataLockService.MODEL_MAX_SIZE)
            .expireAfterAccess(DataLockService.MODEL_OVER_TIME, TimeUnit.HOURS)
            .build(new CacheLoader<String, DataLockCacheContext>() {
                @Override
                public DataLockCacheContext load(String key) {
                    // The key must be two numbers joined by a colon, as built in
                    // getCheckerByBizModel and clearCache; otherwise parseLong fails inside the
                    // loader.
                    String[] split = key.split(":");
                    return DataLockService.getInstance().initCache(Long.parseLong(split[0]), Long.parseLong(split[1]));
                }
            });

    /**
     * This is a compile-time constant, so the cache builder above sees its value even though it is
     * declared later.
     */
    private static final long MODEL_MAX_SIZE = 16L;

    private static final long MODEL_OVER_TIME = 2L;//默认两小时失效

    static {
        //定时清理缓存
        try {

            // Guava evicts expired entries only during cache activity, so a background cleanUp is
            // scheduled to drop stale contexts from an idle cache too.
            ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
            // The first run is 10 minutes after class initialization, then every 30 minutes.
            scheduledExecutor.scheduleAtFixedRate(() -> {
                log.info("定时清理数据锁定缓存");
                caches.cleanUp();
            }, 10L, 30L, TimeUnit.MINUTES);
        } catch (Exception e) {
            // A failure is only logged, so class initialization still succeeds and the cache works
            // without periodic cleanup.
            log.warn("定时清理数据锁定缓存任务失败", e);
        }
    }


    public static DataLockService getInstance(){
        return service;
    }

    /**
     * Returns null for a null or zero model or dataset id; otherwise it finds the business model
     * that owns the dataset through the model cache and delegates.
     */
    public IDataLockChecker getChecker(Long modelId, Long dataSetId){
        if(modelId==null||modelId==0||dataSetId==null||dataSetId==0){
            return null;
        }
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        //业务模型
        Long bizModelId = modelCache.getBusModelByDataSet(dataSetId);

        return getCheckerByBizModel(modelId,bizModelId);
    }

    public IDataLockChecker getCheckerByBizModel(Long modelId, Long bizModelId) {
        // A null result means no checker; lock and unLock then skip their early already-locked
        // check.
        if(modelId==null||modelId==0||bizModelId==null||bizModelId==0){
            return null;
        }
        String key = modelId+":"+bizModelId;
        DataLockCacheContext cacheContext;
        try {
            // A miss runs the loader, which calls initCache.
            cacheContext = caches.get(key);
        } catch (ExecutionException ex) {
            log.error(ex.getMessage(),ex);
            throw new KDBizException(ex.getMessage());
        }
        //读取redis
        String versionNum=getVersionFromRedis(modelId, bizModelId);
        if(cacheContext!=null&&!cacheContext.getVersionId().equals(versionNum)){
            //刷新数据
            caches.refresh(key);
            try {
                cacheContext = caches.get(key);
            } catch (ExecutionException ex) {
                log.error(ex.getMessage(),ex);
                throw new KDBizException(ex.getMessage());
            }
        }
        // If no context was obtained, a context is built directly and not put into the cache.
        if(cacheContext!=null){
            return cacheContext.getDataLockChecker();
        }
        //重试一次
        return initCache(modelId,bizModelId).getDataLockChecker();
    }

    /**
     * Prefix of the shared-cache key for version tokens; the full key is the prefix followed by
     * "<modelId>:<bizModelId>".
     */
    public static final String CACHE_RULE_GRAPHNODE_Version_KEY = "epm:cacheDataLock:v2:";

    private String getCacheKey(Long modelId, Long bizModelId) {
        return CACHE_RULE_GRAPHNODE_Version_KEY+modelId+":"+bizModelId;
    }

    /**
     * Builds a fresh context: it runs the one-time rebuild if needed, reads the current token,
     * then builds the checker for the business model.
     */
    private DataLockCacheContext initCache(Long modelId, Long bizModelId) {
        // There is one update record per model. Once UpdateRecordHelper has it, the full rule
        // rebuild below is skipped for every business model of that model.
        String sign="datalock_"+modelId;
        if(!UpdateRecordHelper.isUpdated(sign)){
            //首次初始化时重建体系下所有方案的锁定规则
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
            List<Long> busModelIdList = BusinessModelServiceHelper.getInstance().getBusModelIdsByModelId(modelId);
            if (!busModelIdList.isEmpty()) {
                QFBuilder qfBuilder = new QFBuilder();
                qfBuilder.add("model", "=",modelId);
                qfBuilder.add("bizmodel", "in",busModelIdList);
                //加载方案 和明细
                DynamicObject[] caseObjs = BusinessDataServiceHelper.load("bgmd_datalockcase", "id,name,period,version,datatype,audittrail,entityview.id,bizmodel.id", qfBuilder.toArray());
                Set<Long> caseIds= Arrays.stream(caseObjs).map(e->e.getLong("id")).collect(Collectors.toSet());
                // All details of all cases are fetched in one query and grouped by case id, rather
                // than queried once per case.
                DynamicObjectCollection detailList = QueryServiceHelper.query("bgmd_datalockcasedetail", "id,case.id,entity,period", new QFilter[]{new QFilter("case.id","in",caseIds)});
                Map<Long, List<DynamicObject>> caseGroupMap = detailList.stream().collect(Collectors.groupingBy(e -> e.getLong("case.id")));
                for(DynamicObject caseObj : caseObjs){
                    // A case with no detail rows gets null from the group map, and updateCaseLock
                    // treats that as empty and drops the case's rules.
                    updateCaseLock(caseObj,caseGroupMap.get(caseObj.getLong("id")),modelCache);
                }
            }
            // The record is written only after the loop finishes. If an exception escapes the
            // rebuild, no record is written and the next load tries again.
            UpdateRecordHelper.addRecord(sign,null,null,true);
        }



        DataLockCacheContext dataLockCacheContext= new DataLockCacheContext();
        // The token is stored with the checker so that later reads can tell whether a lock change
        // has cleared it since.
        String versionNum=getVersionFromRedis(modelId, bizModelId);
        DataLockChecker dataLockChecker = DataLockChecker.initByBizModel(modelId,bizModelId);
        dataLockCacheContext.setVersionId(versionNum);
        dataLockCacheContext.setDataLockChecker(dataLockChecker);
        return dataLockCacheContext;
    }

    /**
     * Never returns an empty value: a missing token is replaced by a newly generated id, and that
     * id is stored.
     */
    private String getVersionFromRedis(Long modelId, Long bizModelId) {
        //读取redis
        String versionStr = Cache.get().get(getCacheKey(modelId,bizModelId));
        if(StringUtils.isNotEmpty(versionStr)){
            return versionStr;
        }
        //初始化
        String newVersionNum = DBServiceHelper.genStringId();
        Cache.get().set(getCacheKey(modelId,bizModelId),newVersionNum);
        return newVersionNum;
    }

    public void clearCache(Long modelId, Long bizModelId) {
        // A null business model is a no-op. Removing the shared token makes every context built
        // with the old token stale on its next version check; invalidating the local entry forces
        // a reload here as well.
        if(bizModelId==null){
            return;
        }
        Cache.get().remove(getCacheKey(modelId,bizModelId));
        caches.invalidate(modelId+":"+bizModelId);
    }

    /**
     * Clears the contexts of the model's business models. It returns early only when the event
     * names a dimension that is found and is not the Entity dimension; a null dimension id or an
     * unknown dimension clears all of them.
     */
    public void clearCache(MemberChangeEvent event) {
        Long modelId = event.getModelId();

        if(IDUtils.isNotNull(event.getDimensionId())){
            //不为空 判断是否为组织维度
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
            Dimension dimension = modelCache.getDimension(event.getDimensionId());
            if(dimension!=null && !SysDimensionEnum.Entity.getNumber().equals(dimension.getNumber())){
                //不是组织维度
                return;
            }
        }

        // Fetches at most 1000 business-model primary keys and casts each one to Long.
        List<Object> pkIds = QueryServiceHelper.queryPrimaryKeys("eb_businessmodel", new QFilter("model", "=", modelId).toArray(), null, 1000);
        for(Object pkId : pkIds){
            clearCache(modelId, (Long)pkId);
        }
    }

    /**
     * Locks one entity for one period under the given view, version, data type and audit trail. It
     * returns at once if the checker already reports the cell locked. Otherwise it reuses or
     * creates a matching case, saves a detail row, rebuilds the case's cube rules and clears the
     * cache.
     */
    public void lock(OperationResult operationResult,Long modelId, Long busModelId, Long viewId, Long versionId, Long dataTypeId, Long auditTrailId, String entityNumber, Long periodId) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        //判断是否锁定
        IDataLockChecker checker = this.getCheckerByBizModel(modelId, busModelId);
        // Members are resolved by id so that their numbers can be passed to the checker and stored
        // in the detail row.
        Member versionMember = modelCache.getMember(SysDimensionEnum.Version.getNumber(), null, versionId);
        Member datatypeMember = modelCache.getMember(SysDimensionEnum.DataType.getNumber(), null, dataTypeId);
        Member audittrailMember = modelCache.getMember(SysDimensionEnum.AuditTrail.getNumber(), null, auditTrailId);
        Member periodMember = modelCache.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), null, periodId);
        // An unknown view id throws before anything is written.
        if(!QueryServiceHelper.exists("eb_dimensionview",viewId)){
            throw new KDBizException(ResManager.loadResFormat("参数错误,视图id不存在(%1)","DataLockService_37","epm-eb-common",viewId));
        }
        // A null checker skips this check, so locking continues to the case search.
        if (checker!=null&& checker.isDataLock(periodMember.getNumber(), versionMember.getNumber(), datatypeMember.getNumber(), audittrailMember.getNumber(), entityNumber)) {
            return;
        }

        //判断是否满足
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("model", "=",modelId);
        qfBuilder.add("bizmodel", "=",busModelId);
        DynamicObject[] otherCaseDoj = BusinessDataServiceHelper.load("bgmd_datalockcase", "name,period,version,datatype,audittrail,entityview.id", qfBuilder.toArray());

        DynamicObject currCase = null;
        // A case matches when it holds the exact version, data type and audit trail ids, one of
        // its periods covers periodId, and it uses the same entity view. The first match decides:
        // reuse it when each of the three dimensions has a single entry; otherwise report an
        // overlap and lock nothing.
        for (DynamicObject doj : otherCaseDoj) {
            boolean containsEquals = this.isContains(versionId, dataTypeId, auditTrailId, periodId, modelCache, doj);

            if(containsEquals&&viewId.equals(doj.getLong("entityview.id"))){
                if(this.isAllEquals(versionId, dataTypeId, auditTrailId, periodId, modelCache, doj)){
                    //完全相同 锁定本次
                    currCase = doj;
                    break;
                }else{
                    //包含 其他字段 不相同
                    operationResult.setShowMessage(true);
                    operationResult.setMessage(ResManager.loadKDString("按组织提交自动生成数据锁定方案失败（与现有方案存在交集），请通知管理员手动锁定。","DataLockService_3","epm-eb-common"));
                    return;
                }
            }
        }

        // A new case is saved before the detail row refers to it. An existing case is saved only
        // when the period has to be added to it.
        if(currCase==null){
            //生成 新的方案
            currCase = this.buildCurrCase(modelCache, modelId, busModelId, viewId, versionId, dataTypeId, auditTrailId, periodId);
            //锁定成功
            SaveServiceHelper.save(new DynamicObject[]{currCase});
        }else{
            //是否存在期间
            if(!this.hasPeriod(currCase,periodId)){
                //新增期间锁定
                this.addPeriodInCase(currCase,periodId);
                //锁定成功
                SaveServiceHelper.save(new DynamicObject[]{currCase});
            }
        }

        //存储锁定明细
        DynamicObject doj = BusinessDataServiceHelper.newDynamicObject("bgmd_datalockcasedetail");
        doj.set("entity",entityNumber);
        doj.set("period",periodMember.getNumber());
        doj.set("case", currCase.getLong("id"));
        SaveServiceHelper.save(new DynamicObject[]{doj});

        // The case is reloaded from the database so that updateCaseLock can read the referenced
        // member numbers. The detail query includes the row just saved.
        DynamicObject dbCase = BusinessDataServiceHelper.loadSingle(currCase.getLong("id"), "bgmd_datalockcase");
        DynamicObjectCollection detailList = QueryServiceHelper.query("bgmd_datalockcasedetail", "id,case.id,entity,period", new QFilter[]{new QFilter("case.id","in",currCase.getLong("id"))});

        this.updateCaseLock(dbCase,detailList,modelCache);
        // The cache is cleared after the cube rules change, so the next checker reflects the new
        // lock.
        this.getInstance().clearCache(modelId,busModelId);//刷新缓存
    }

    private DynamicObject buildCurrCase(IModelCacheHelper modelCache, Long modelId, Long busModelId, Long viewId
            , Long versionId, Long dataTypeId, Long auditTrailId, Long periodId) {
        DynamicObject currCase = BusinessDataServiceHelper.newDynamicObject("bgmd_datalockcase");
        // The id is set explicitly so that lock can refer to the case id in the detail row right
        // after saving.
        currCase.set("id",DBServiceHelper.genGlobalLongId());
        currCase.set("name",getName(modelCache ,versionId, dataTypeId, auditTrailId));
        currCase.set("model", modelId);
        currCase.set("bizmodel", busModelId);
        currCase.set("entityview", viewId);
        // Each multi-valued dimension gets exactly one entry: the requested member.
        putInDoj(periodId, "period", currCase);
        putInDoj(versionId, "version", currCase);
        putInDoj(dataTypeId, "datatype", currCase);
        putInDoj(auditTrailId, "audittrail", currCase);
        return currCase;
    }

    /**
     * Builds the name "version_datatype_audittrail" from member names, unique among all cases of
     * the model. Example: if "A_B_C" exists, the result is "A_B_C_1"; if that exists too,
     * "A_B_C_2".
     */
    private String getName(IModelCacheHelper modelCache, Long versionId, Long dataTypeId, Long auditTrailId) {

        DynamicObjectCollection query = QueryServiceHelper.query("bgmd_datalockcase", "name", new QFilter("model", "=", modelCache.getModelobj().getId()).toArray());
        Set<String> existNames = new HashSet<>();
        for(DynamicObject doj : query){
            existNames.add(doj.getString("name"));
        }

        Member versionMember = modelCache.getMember(SysDimensionEnum.Version.getNumber(), 0L, versionId);
        Member dataTypeMember = modelCache.getMember(SysDimensionEnum.DataType.getNumber(), 0L, dataTypeId);
        Member auditTrailMember = modelCache.getMember(SysDimensionEnum.AuditTrail.getNumber(), 0L, auditTrailId);

        String name=versionMember.getName()+"_"+dataTypeMember.getName()+"_"+auditTrailMember.getName();

        // Set.add returns false when the name is already taken, so one call both tests the name
        // and reserves it.
        if(existNames.add(name)) {
            return name;
        }
        //增加后缀 避免同名
        name=name+"_";
        int index=1;
        while(true){
            String name2 = name+index;
            if(existNames.add(name2)) {
                return name2;
            }
            index++;
        }
    }

    /**
     * Appends one row to a multi-select base-data collection; fbasedataid_id holds the referenced
     * member id.
     */
    private void putInDoj(Long id, String propertyName, DynamicObject dynamicObject) {
        DynamicObjectCollection periodDojs = dynamicObject.getDynamicObjectCollection(propertyName);
        DynamicObject doj = periodDojs.addNew();
        doj.set("fbasedataid_id", id);
    }

    /**
     * The change stays in memory until the caller saves the case.
     */
    private void addPeriodInCase(DynamicObject currCase, Long periodId) {
        DynamicObjectCollection dojs = currCase.getDynamicObjectCollection("period");
        DynamicObject doj = dojs.addNew();
        doj.set("fbasedataid_id", periodId);
    }

    /**
     * Exact id match against the case's stored periods. Unlike checkIntersectionPeriod, the stored
     * periods are not expanded to their ranges.
     */
    private boolean hasPeriod(DynamicObject currCase,Long periodId){
        DynamicObjectCollection dojs = currCase.getDynamicObjectCollection("period");
        for(DynamicObject propertyDoj : dojs){
            long id = propertyDoj.getLong("fbasedataid_id");
            if(id==periodId){
                return true;
            }
        }
        return false;
    }

    private boolean isAllEquals(Long versionId, Long dataTypeId, Long auditTrailId, Long periodId, IModelCacheHelper modelCache,  DynamicObject doj) {
        // Depends only on entry counts: true when version, data type and audit trail each hold at
        // most one entry. Because isContains has already required the requested id to be present,
        // one entry means exactly that member.
        return checkEquals(modelCache, versionId, "version", doj)
                && checkEquals(modelCache, dataTypeId, "datatype", doj)
                && checkEquals(modelCache, auditTrailId, "audittrail", doj)
                ;
    }

    /**
     * Returns false when the collection holds more than one member; memberId and modelCache are
     * not read.
     */
    private boolean checkEquals(IModelCacheHelper modelCache, Long memberId, String dimNumber, DynamicObject doj) {
        DynamicObjectCollection dojs = doj.getDynamicObjectCollection(dimNumber);
        if(dojs.size()>1){
            return false;
        }
        return true;
    }

    private boolean isContains(Long versionId, Long dataTypeId, Long auditTrailId, Long periodId, IModelCacheHelper modelCache, DynamicObject doj) {
        // All four checks must pass; they stop at the first failure.
        return checkIntersection(modelCache, versionId, "version", doj)
                && checkIntersection(modelCache, dataTypeId, "datatype", doj)
                && checkIntersection(modelCache, auditTrailId, "audittrail", doj)
                && checkIntersectionPeriod( modelCache, periodId, doj);

    }

    /**
     * For each stored period, the members in its RangeEnum.ALL range are fetched, and the result
     * is true if periodId is among them. So a case can cover a requested period that it does not
     * store directly.
     */
    private boolean checkIntersectionPeriod( IModelCacheHelper modelCache, Long periodId,  DynamicObject doj) {
        DynamicObjectCollection dojs = doj.getDynamicObjectCollection("period");
        for(DynamicObject propertyDoj : dojs){
            long id = propertyDoj.getLong("fbasedataid_id");
            Member member = modelCache.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), 0L, id);
            List<Member> allMembers = modelCache.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), 0L, member.getNumber(), RangeEnum.ALL.getIndex());
            for(Member allMember : allMembers){
                if (allMember.getId().equals(periodId)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * True when any stored entry's id equals memberId; the Long is unboxed for the comparison.
     */
    private boolean checkIntersection(IModelCacheHelper modelCache, Long memberId, String dimNumber, DynamicObject doj) {
        DynamicObjectCollection dojs = doj.getDynamicObjectCollection(dimNumber);
        for(DynamicObject propertyDoj : dojs){
            long id = propertyDoj.getLong("fbasedataid_id");
            if(id==memberId){
                return true;
            }
        }
        return false;
    }


    /**
     * Mirror of lock. It returns when the checker reports the cell unlocked. Otherwise it finds
     * the matching case, deletes the detail row for this entity and period, rebuilds the case's
     * rules and clears the cache.
     */
    public void unLock(OperationResult operationResult,Long modelId, Long busModelId, Long viewId, Long versionId, Long dataTypeId, Long auditTrailId, String entityNumber, Long periodId) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        //判断是否被锁定
        IDataLockChecker checker = this.getCheckerByBizModel(modelId, busModelId);
        Member versionMember = modelCache.getMember(SysDimensionEnum.Version.getNumber(), null, versionId);
        Member datatypeMember = modelCache.getMember(SysDimensionEnum.DataType.getNumber(), null, dataTypeId);
        Member audittrailMember = modelCache.getMember(SysDimensionEnum.AuditTrail.getNumber(), null, auditTrailId);
        Member periodMember = modelCache.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), null, periodId);
        if (checker!=null&&!checker.isDataLock(periodMember.getNumber(), versionMember.getNumber(), datatypeMember.getNumber(), audittrailMember.getNumber(), entityNumber)) {
            return;
        }

        //判断是否满足
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("model", "=",modelId);
        qfBuilder.add("bizmodel", "=",busModelId);
        DynamicObject[] otherCaseDoj = BusinessDataServiceHelper.load("bgmd_datalockcase", "name,period,version,datatype,audittrail,entityview.id,bizmodel.id", qfBuilder.toArray());

        DynamicObject currCase = null;
        for (DynamicObject doj : otherCaseDoj) {
            boolean containsEquals = this.isContains(versionId, dataTypeId, auditTrailId, periodId, modelCache, doj);

            if(containsEquals&&viewId.equals(doj.getLong("entityview.id"))){
                // Unlike lock, a case is reused only if it also stores this exact period; any
                // other overlapping case produces the failure message.
                if(this.isAllEquals(versionId, dataTypeId, auditTrailId, periodId, modelCache, doj)&&this.hasPeriod(doj,periodId)){
                    //完全相同 解锁本次
                    currCase = doj;
                    break;
                }else{
                    //包含 其他字段 不相同
                    operationResult.setShowMessage(true);
                    operationResult.setMessage(ResManager.loadKDString("反审核时解锁数据锁定失败(与现有方案存在交集)，请通知管理员手动解锁。","DataLockService_4","epm-eb-common"));
                    return;
                }
            }
        }

        // When no case matches, nothing is deleted, but the cache is still cleared below.
        if(currCase!=null){
            //检查是否存在当前期间 当前组织
            QFBuilder qfBuilder1 = new QFBuilder();
            qfBuilder1.add("case", "=",currCase.getLong("id"));
            qfBuilder1.add("entity", "=",entityNumber);
            // Details are matched by case id, entity number and period number, as lock stored
            // them.
            qfBuilder1.add("period", "=",periodMember.getNumber());
            if(QueryServiceHelper.exists("bgmd_datalockcasedetail",qfBuilder1.toArray())){
                DeleteServiceHelper.delete("bgmd_datalockcasedetail",qfBuilder1.toArray());
                //重新生成锁定规则
                DynamicObjectCollection  detailList= QueryServiceHelper.query("bgmd_datalockcasedetail", "id,case.id,entity,period", new QFilter[]{new QFilter("case.id","in",currCase.getLong("id"))});
                this.updateCaseLock(currCase,detailList,modelCache);
            }else{
                operationResult.setShowMessage(true);
                operationResult.setMessage(ResManager.loadKDString("反审核时解锁数据锁定失败，请通知管理员手动解锁。","DataLockService_5","epm-eb-common"));
            }
        }
        this.getInstance().clearCache(modelId,busModelId);//刷新缓存

    }

    /**
     * Rule names have the form "<caseId>_<period number without dots>", so substringBeforeLast on
     * "_" recovers the case id. Rules starting with this case id are dropped, along with rules
     * whose case id is not any case of the model.
     */
    public void dropLockRule(Long caseId, Long busModelId, IModelCacheHelper modelCache) {
        Long modelId = modelCache.getModelobj().getId();
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("model", "=", modelId);
        // Case ids are kept as strings to compare with the prefixes taken from the rule names.
        Set<String> allCaseIdSet = QueryServiceHelper.query("bgmd_datalockcase", "id", qfBuilder.toArray()).stream().map(e -> e.getLong("id") + "").collect(Collectors.toSet());

        List<Long> datasetList = DatasetServiceHelper.getDataSetIdByBusModelIds(Sets.newHashSet(busModelId));
        for(Long datasetId: datasetList){
            String cubeNumber = getCubeNumber(datasetId);
            List<String> cubeLockRuleNames = BgmdShrekLockDao.getInstance().getCubeLockRuleNames(modelCache.getModelobj(), cubeNumber);
            String ruleName = String.valueOf(caseId);
            for(String cubeLockRuleName : cubeLockRuleNames){
                String cubeCaseId = org.apache.commons.lang3.StringUtils.substringBeforeLast(cubeLockRuleName, "_");
                //删除本方案的规则及已不存在方案的残留规则
                if(cubeLockRuleName.startsWith(ruleName) || !allCaseIdSet.contains(cubeCaseId)){
                    BgmdShrekLockDao.getInstance().dropLockRule(modelCache.getModelobj(), cubeNumber, cubeLockRuleName);
                }
            }
        }
        this.clearCache(modelCache.getModelobj().getId(), busModelId);
    }

    /**
     * Drops every lock rule on each cube of the business model's datasets, whatever case created
     * it.
     */
    public void dropLockRule(Long busModelId, IModelCacheHelper modelCache) {
        List<Long> datasetList = DatasetServiceHelper.getDataSetIdByBusModelIds(Sets.newHashSet(busModelId));
        for(Long datasetId: datasetList){
            String cubeNumber = getCubeNumber(datasetId);
            List<String> cubeLockRuleNames = BgmdShrekLockDao.getInstance().getCubeLockRuleNames(modelCache.getModelobj(), cubeNumber);
            for(String cubeLockRuleName : cubeLockRuleNames){
                BgmdShrekLockDao.getInstance().dropLockRule(modelCache.getModelobj(), cubeNumber, cubeLockRuleName);
            }
        }
        this.clearCache(modelCache.getModelobj().getId(), busModelId);
    }

    /**
     * Creates or alters one rule per period key of lockScopeMap on each cube. Unlike
     * updateCaseLock, it drops no rules. The cache is cleared once per dataset.
     */
    public void updateOrCreateLockRule(Long caseId, Map<String, LinkedHashMap<String, Set<String>>> lockScopeMap, Long busModelId, IModelCacheHelper modelCache) {
        List<Long> datasetList = DatasetServiceHelper.getDataSetIdByBusModelIds(Sets.newHashSet(busModelId));
        for(Long datasetId: datasetList){
            String cubeNumber = getCubeNumber(datasetId);
            List<String> cubeLockRuleNames = BgmdShrekLockDao.getInstance().getCubeLockRuleNames(modelCache.getModelobj(), cubeNumber);
            for (Map.Entry<String, LinkedHashMap<String, Set<String>>> entry : lockScopeMap.entrySet()) {
                // Dots are removed from the period number to form the rule name. Example: case 42
                // with period "P.1" gives "42_P1".
                String bp = org.apache.commons.lang3.StringUtils.remove(entry.getKey(), ".");
                LinkedHashMap<String, Set<String>> lockScope = entry.getValue();
                String ruleName = caseId+"_"+bp;
                if(cubeLockRuleNames.contains(ruleName)){
                    BgmdShrekLockDao.getInstance().alterLockScope(modelCache.getModelobj(), cubeNumber, ruleName, lockScope);
                }else{
                    BgmdShrekLockDao.getInstance().createLockRule(modelCache.getModelobj(), cubeNumber, ruleName, lockScope);
                }
            }
            this.clearCache(modelCache.getModelobj().getId(), busModelId);
        }

    }

    /**
     * Rebuilds the rules of all cases for the given datasets on the shared pool, so the caller
     * returns before any work is done. Only the Entity, period, version, audit trail and data type
     * dimensions trigger it, and models where isModelByEB is true are skipped.
     */
    public void updateLockRuleAsync(String dimNumber, List<Long> dataSetIds, Long modelId) {
        EpmThreadPools.CommPools.execute(() -> {
            if (!org.apache.commons.lang3.StringUtils.equalsAny(dimNumber, SysDimensionEnum.Entity.getNumber(), SysDimensionEnum.BudgetPeriod.getNumber(),
                    SysDimensionEnum.Version.getNumber(), SysDimensionEnum.AuditTrail.getNumber(), SysDimensionEnum.DataType.getNumber())) {
                return;
            }
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
            if ((modelCache.getModelobj().isModelByEB())) {
                // EB体系跳过
                return;
            }
            // The datasets are first mapped to their business models, because cases are stored per
            // business model.
            Set<Long> bizModelIds = QueryServiceHelper.query("eb_dataset", "businessmodel.id",
                    new QFilter[]{new QFilter("id", "in", dataSetIds)}).stream().map(e -> e.getLong("businessmodel.id")).collect(Collectors.toSet());
            Map<Object, DynamicObject> caseMap = BusinessDataServiceHelper.loadFromCache("bgmd_datalockcase", "id,bizmodel.id,version,audittrail,datatype,entityview.id", new QFilter[]{new QFilter("model.id", "=", modelId),
                    new QFilter("bizmodel.id", "in", bizModelIds)});
            Set<Long> caseIds = caseMap.values().stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
            Map<Object, DynamicObject> caseDetailMap = BusinessDataServiceHelper.loadFromCache("bgmd_datalockcasedetail", "id,case.id,entity,period",
                    new QFilter[]{new QFilter("case.id", "in", caseIds)});
            for (DynamicObject caseObj : caseMap.values()) {
                // Each case gets only its own details, compared by primitive case id.
                List<DynamicObject> detailList = caseDetailMap.values().stream().filter(e -> caseObj.getLong("id") == e.getLong("case.id")).collect(Collectors.toList());
                updateCaseLock(caseObj, detailList, modelCache);
            }
            // The cache is cleared after all rules are rebuilt, so checkers are rebuilt from the
            // new rules.
            for (Long bizModelId : bizModelIds) {
                clearCache(modelId, bizModelId);
            }
        });
    }

    /**
     * Derives the lock scopes from a case and its detail rows, then syncs the cube rules of the
     * case's business model. Details are grouped by period, and each period becomes one rule.
     */
    private void updateCaseLock(DynamicObject caseObj, Collection<DynamicObject> detailList, IModelCacheHelper modelCache) {
        long bizModesId = caseObj.getLong("bizmodel.id");
        // Null or empty details mean nothing is locked for this case, so all of its rules are
        // dropped.
        if(CollectionUtils.isEmpty(detailList)){
            this.dropLockRule(caseObj.getLong("id"), bizModesId, modelCache);
            return;
        }
        // The selected members' numbers are read through the fbasedataid reference; this needs the
        // case to be loaded with that data.
        Set<String> versionSet = caseObj.getDynamicObjectCollection("version").stream().map(e -> e.getDynamicObject("fbasedataid").getString("number")).collect(Collectors.toSet());
        Set<String> auditSet = caseObj.getDynamicObjectCollection("audittrail").stream().map(e -> e.getDynamicObject("fbasedataid").getString("number")).collect(Collectors.toSet());
        Set<String> dataTypeSet = caseObj.getDynamicObjectCollection("datatype").stream().map(e -> e.getDynamicObject("fbasedataid").getString("number")).collect(Collectors.toSet());

        // Groups entity numbers by period number. When a period repeats, the merge function adds
        // the second set into the first.
        Map<String, Set<String>> bgGroup = detailList.stream().collect(Collectors.toMap(e -> e.getString("period"), e -> Sets.newHashSet(e.getString("entity")), (v1, v2) -> {
         v1.addAll(v2);
            return v1;
        }));
        Map<String, LinkedHashMap<String, Set<String>>> lockScopeMap = Maps.newHashMapWithExpectedSize(10);
        bgGroup.forEach((bp1, groupSet) -> {
            Set<String> bpSet = Sets.newHashSetWithExpectedSize(10);
            // The period is expanded to the numbers of its RangeEnum.ALL range, so the rule covers
            // that whole range.
            bpSet.addAll(modelCache.getMemberIncludeCosmic(SysDimensionEnum.BudgetPeriod.getNumber(), null, bp1, RangeEnum.ALL.getIndex()).stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
            Set<String> entitySet = Sets.newHashSetWithExpectedSize(1);
            // Each entity is expanded in the case's entity view the same way, and all expansions
            // are combined into one set.
            groupSet.forEach(item -> entitySet.addAll(modelCache.getMemberIncludeCosmic(SysDimensionEnum.Entity.getNumber(), caseObj.getLong("entityview.id"), item, RangeEnum.ALL.getIndex()).stream().map(BaseCache::getNumber).collect(Collectors.toSet())));
            // A LinkedHashMap keeps the dimension order period, version, data type, audit trail,
            // entity when the scope is passed to the lock DAO. The version, data type and audit
            // sets are the same instances in every scope.
            LinkedHashMap<String, Set<String>> lockScope1 = Maps.newLinkedHashMap();
            lockScope1.put(SysDimensionEnum.BudgetPeriod.getNumber(), bpSet);
            lockScope1.put(SysDimensionEnum.Version.getNumber(), versionSet);
            lockScope1.put(SysDimensionEnum.DataType.getNumber(), dataTypeSet);
            lockScope1.put(SysDimensionEnum.AuditTrail.getNumber(), auditSet);
            lockScope1.put(SysDimensionEnum.Entity.getNumber(), entitySet);
            lockScopeMap.put(bp1, lockScope1);
        });

        // These are the rule names that should exist after the sync; they are used below to find
        // stale rules.
        Set<String> currRuleNames = lockScopeMap.keySet().stream().map(k -> caseObj.getLong("id") + "_" + org.apache.commons.lang3.StringUtils.remove(k, ".")).collect(Collectors.toSet());
        List<Long> datasetList = DatasetServiceHelper.getDataSetIdByBusModelIds(Sets.newHashSet(bizModesId));
        // Rules are kept on the cube of each dataset of the business model.
        for(Long datasetId: datasetList){
            String cubeNumber = getCubeNumber(datasetId);
            List<String> cubeLockRuleNames = BgmdShrekLockDao.getInstance().getCubeLockRuleNames(modelCache.getModelobj(), cubeNumber);
            for (Map.Entry<String, LinkedHashMap<String, Set<String>>> entry : lockScopeMap.entrySet()) {
                String bp = org.apache.commons.lang3.StringUtils.remove(entry.getKey(), ".");
                LinkedHashMap<String, Set<String>> lockScope = entry.getValue();
                String ruleName = caseObj.getLong("id")+"_"+bp;
                // An existing rule is altered in place; a missing rule is created.
                if(cubeLockRuleNames.contains(ruleName)){
                    BgmdShrekLockDao.getInstance().alterLockScope(modelCache.getModelobj(), cubeNumber, ruleName, lockScope);
                }else{
                    BgmdShrekLockDao.getInstance().createLockRule(modelCache.getModelobj(), cubeNumber, ruleName, lockScope);
                }
            }
            //删除本方案已无明细期间的规则
            for(String cubeLockRuleName : cubeLockRuleNames){
                // Drops this case's rules whose period no longer has any detail. Example: case 42
                // has rules 42_P1 and 42_P2, but details remain only for P1, so 42_P2 is dropped.
                if(cubeLockRuleName.startsWith(caseObj.getLong("id") + "_") && !currRuleNames.contains(cubeLockRuleName)){
                    BgmdShrekLockDao.getInstance().dropLockRule(modelCache.getModelobj(), cubeNumber, cubeLockRuleName);
                }
            }
        }

    }

    /**
     * Loads the dataset by id and builds its cube number.
     */
    public String getCubeNumber(Long dataSetId){
        Dataset dataSet = DatasetServiceHelper.getInstance().getDataSet(dataSetId);
        return getCubeNumber(dataSet);
    }

    public String getCubeNumber(Dataset dataSet){
        // Example: a dataset with number "DS" and id 7 gives "CUBEDS7".
        return "CUBE"+dataSet.getNumber()+dataSet.getId();
    }

}
