/*
 * Wraps an OLAP cube store behind a lazily created singleton. Reads, writes, deletes and rule
 * computations are each built as a command object (select, save, computing or function) and run on
 * a connection that ConnectionManager opens for the model's data source and cube. Reflection
 * reaches client classes and fields that may be absent at runtime, such as the sandbox builder and
 * the V2 dynamic-calculation enum, and turns their absence into a business exception. The read and
 * save paths hand their open connection to the returned reader or writer, while existSandbox,
 * delete, distinct and calcRule (when it opens its own connection) close it in finally. The nested
 * ShrekDB queries per-cell transaction history and then attaches each transaction's command text.
 */
package kd.epm.eb.common.olapdao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.common.PropertyBag;
import kd.bos.olap.dataSources.ComputingCommandInfo;
import kd.bos.olap.dataSources.DimensionFilterItem;
import kd.bos.olap.dataSources.DistinctSelectCommandInfo;
import kd.bos.olap.dataSources.FelLambdaExpressionItem;
import kd.bos.olap.dataSources.FixedDimension;
import kd.bos.olap.dataSources.FunctionCommandInfo;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.dataSources.OlapDataWriter;
import kd.bos.olap.dataSources.OlapServerRuntimeException;
import kd.bos.olap.dataSources.SaveCommandInfo;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.olap.metadata.StringMetadataBuilder;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.trace.util.TraceIdUtil;
import kd.epm.eb.common.Pair;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.elasticsearch.OlapDataAuditService;
import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.FacTabFieldDefEnum;
import kd.epm.eb.common.enums.StorageTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.shrek.controller.EbShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekMemberServiceHelper;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.DimMembers;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.LogStats;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public final class BgmdShrekDao {

    /**
     * Only measure column named in the select, save and compute commands built here; cells are
     * addressed by dimension members plus this measure.
     */
    private static final String SHREK_CUBE_MEASURE = "FMONEY";
    private static final Log log = LogFactory.getLog(BgmdShrekDao.class);

    /**
     * Holder idiom: the JVM runs this class's static initialiser once, on the first getInstance
     * call, so every caller gets the same instance without explicit locking.
     */
    private static class InnerClass {
        private static final BgmdShrekDao instance = new BgmdShrekDao();
    }


    public static BgmdShrekDao getInstance() {
        return InnerClass.instance;
    }

    /**
     * Private, so instances are obtained only through getInstance.
     */
    private BgmdShrekDao() {
    }

    /**
     * Creates a named persistent sandbox on the cube through the reflectively built builder, with
     * FMONEY as the only measure. The String[] is wrapped in an Object[] so invoke passes it as
     * one argument instead of spreading its elements as varargs.
     */
    public void createSandbox(Model model,String cubeNumber,String sandboxName){
        ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
        OlapConnection conn = ConnectionManager.getInstance().openConnection(ds,cubeNumber);
        Object builder = getSandboxBuilder(sandboxName,conn);
        try {
            Method method = builder.getClass().getMethod("createSandbox",String[].class);
            ReflectionUtils.makeAccessible(method);
            method.invoke(builder,new Object[]{new String[]{SHREK_CUBE_MEASURE}});
        } catch (Exception e) {
            log.error("invoke createSandbox error",e);
            throw new KDBizException("invoke createSandbox error:" + e.getMessage());
        }
    }

    /**
     * Same lookup as createSandbox, but calls the no-argument dropSandbox on the builder bound to
     * sandboxName.
     */
    public void dropSandbox(Model model,String cubeNumber,String sandboxName){
        ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
        OlapConnection conn = ConnectionManager.getInstance().openConnection(ds,cubeNumber);
        Object builder = getSandboxBuilder(sandboxName,conn);
        try {
            Method method = builder.getClass().getMethod("dropSandbox");
            ReflectionUtils.makeAccessible(method);
            method.invoke(builder);
        } catch (Exception e) {
            log.error("invoke dropSandbox error",e);
            throw new KDBizException("invoke dropSandbox error:" + e.getMessage());
        }
    }

    /**
     * Calls the server function getCubeMeasures with prefixName set to the sandbox name; the
     * sandbox counts as existing when the returned measures JSON array has at least one element.
     */
    public boolean existSandbox(Model model, String cubeNumber, String sandboxName) {
        ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
        OlapConnection conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);
        try {
            PropertyBag property = new PropertyBag();
            property.set("prefixName", sandboxName);
            FunctionCommandInfo fc = new FunctionCommandInfo("getCubeMeasures", property );
            PropertyBag propertyBag = new OlapCommand(conn, fc).executeFunction();
            String measures  = propertyBag.get("measures");
            // A missing or blank measures value means no sandbox; a value of "[]" parses to an
            // empty array and also yields false.
            if (StringUtils.isBlank(measures)) {
                return false;
            }
            JSONArray array = JSON.parseArray(measures);
            return array.size() > 0;
        } finally {
            // Runs on every path, including a JSON parse failure.
            ShrekOlapUtils.close(conn);
        }
    }

    /**
     * Loads the builder class by name so this class does not need it at compile or load time;
     * catching Throwable also covers NoClassDefFoundError and similar linkage errors, which are
     * reported as a request to upgrade the OLAP client and server.
     */
    private Object getSandboxBuilder(String sandboxName,OlapConnection conn){
        try{
            Class<?> builder = Class.forName("kd.bos.olap.dataSources.PersistentSandboxBuilder");
            Constructor<?> c = builder.getConstructor(String.class,OlapConnection.class);
            return c.newInstance(sandboxName,conn);
        }catch (Throwable ex){
            log.error("get PersistentSandboxBuilder class error", ex);
            throw new KDBizException(ResManager.loadKDString("请升级多维数据库客户端及服务端版本到9.6.0及以上。","BgmdShrekDao_4",
                    "epm-eb-common", new Object[0]));
        }
    }


    /**
     * @param model 主体模型
     * @param cubeNumber  实例编码
     * @param queryMemberMap 筛选项 文本
     * @param selectDims 查询对应文本的code
     * @param functionVirtualMap 函数代理方案对应的虚拟成员信息，若不存在则传null
     */
    public BgmdOlapReader read(Model model,String cubeNumber, Map<String, Set<String>> queryMemberMap, List<String> selectDims,
                               Dataset dataset, Map<String, Map<String, String>> functionVirtualMap, List<Closeable> closeableList) {
        // Delegates with a null OlapReadOption; getSelectCommandInfo then substitutes default
        // options.
        return read(model, cubeNumber, queryMemberMap, selectDims, null, dataset, functionVirtualMap, closeableList);
    }

    /**
     * Opens a plain cube connection, with no sandbox, virtual members or rule hook, and passes
     * readOption.isDataLimit() to the reader.
     */
    public BgmdOlapReader read(Model model, String cubeNumber, Map<String, Set<String>> queryMemberMap, List<String> selectDims, OlapReadOption readOption) {
        if (readOption == null){
            readOption = new OlapReadOption();
        }
        SelectCommandInfo query = getSelectCommandInfo(queryMemberMap, selectDims, readOption);
        return read(model, cubeNumber, query, readOption);
    }

    /**
     * A null option is replaced by defaults, so every caller gets the same flag handling; the
     * distinct variant is built only when isUseDistinct is set.
     */
    private SelectCommandInfo getSelectCommandInfo(Map<String, Set<String>> queryMemberMap, List<String> selectDims, OlapReadOption readOption) {
        if (readOption == null){
            readOption = new OlapReadOption();
        }
        SelectCommandInfo query;
        if (readOption.isUseDistinct()){
            query = toDistinctSelectCommandInfo(queryMemberMap, selectDims);
        }else{
            query = toSelectCommandInfo(queryMemberMap, selectDims);
        }
        query.setExcludeNull(readOption.isExcludeNull());
        query.setExcludeDynamicCalcResult(readOption.isExcludeDynamicCalcResult());
        query.setExcludeNullOrDefault(readOption.isExcludeNullOrDefault());
        // The V2 version is written straight into the private _dynamicCalcVersion field by
        // reflection. A KDBizException passes through, while any other failure, such as a missing
        // field, is only logged and leaves the query on its existing version.
        if (readOption.isUseDynamicCalcV2()) {
            Enum v2 = getV2();
            if (v2 != null) {
                try {
                    Class cls = query.getClass();
                    Field field = cls.getDeclaredField("_dynamicCalcVersion");
                    ReflectionUtils.makeAccessible(field);
                    field.set(query, v2);
                } catch (KDBizException ex) {
                    throw ex;
                } catch (Exception ex) {
                    log.error("dynamicCalcVersion-error", ex);
                }
            }
        }
        return query;
    }

    /**
     * DynamicCalcVersion.V2, resolved on first use and shared by all callers; it stays null until
     * a lookup succeeds, so a failed lookup is tried again on the next call.
     */
    private static Enum dynamicCalcV2Cache = null;
    private Enum getV2() {
        if (dynamicCalcV2Cache == null) {
            try {
                Class<?> dynamicCalcVersion = Class.forName("kd.bos.olap.dataSources.DynamicCalcVersion");
                Method method = dynamicCalcVersion.getMethod("valueOf", String.class);
                // valueOf is static, so the Class object passed as the receiver is ignored by
                // invoke.
                dynamicCalcV2Cache = (Enum) method.invoke(dynamicCalcVersion, "V2");
            } catch (Throwable ex) {
                log.error("getV2-error", ex);
                throw new KDBizException(ResManager.loadKDString("请升级多维数据库客户端及服务端版本到9.3.0及以上。", "BgmdShrekDao_3",
                        "epm-eb-common", new Object[0]));
            }
        }
        return dynamicCalcV2Cache;
    }

    /**
     * Storage names as reported by the server in currentStorage; ShrekDB maps only the first two
     * to StorageTypeEnum, so DynamicCalcAndStored leaves a history entry's storage null.
     */
    public static final String STORAGE_Stored = "Stored";
    public static final String STORAGE_DynamicCalc = "DynamicCalc";
    public static final String STORAGE_DynamicCalcAndStored = "DynamicCalcAndStored";
    /**
     * Builds the select from the filter map and options, then delegates to the sandbox-aware read
     * with the given sandbox manager and rule hook.
     */
    public BgmdOlapReader read(Model model, String cubeNumber, Map<String, Set<String>> queryMemberMap,
                               List<String> selectDims, OlapReadOption readOption, Dataset dataset,
                               Map<String, Map<String, String>> functionVirtualMap, List<Closeable> closeableList,
                               IOlapSandboxManager sandboxManager, ICalcRuleInvoke invoke) {
        SelectCommandInfo query = getSelectCommandInfo(queryMemberMap, selectDims, readOption);
        return read(model, cubeNumber, query, dataset, functionVirtualMap, closeableList, sandboxManager, invoke);
    }

    public BgmdOlapReader read(Model model,String cubeNumber, Map<String, Set<String>> queryMemberMap, List<String> selectDims,
                               OlapReadOption readOption, Dataset dataset, Map<String, Map<String, String>> functionVirtualMap,
                               List<Closeable> closeableList) {
        SelectCommandInfo query = getSelectCommandInfo(queryMemberMap, selectDims, readOption);
        return read(model,cubeNumber,query, dataset, functionVirtualMap, closeableList);
    }

    /**
     * Each map entry becomes a filter on dimension k limited to the members in v, and selectDims
     * become the returned dimension columns. For example {Entity:[E1,E2]} with selectDims
     * [Account] reads Account and FMONEY for cells whose Entity is E1 or E2.
     */
    private SelectCommandInfo toSelectCommandInfo(Map<String/*dim*/, Set<String>/*members*/> queryMemberMap,
                                                           List<String> selectDims){
        SelectCommandInfo sci = new SelectCommandInfo();
        queryMemberMap.forEach((k,v)->{
            sci.addFilter(k,v.toArray(new String[0]));
        });
        sci.addMeasures(new String[]{SHREK_CUBE_MEASURE});
        sci.setDimensions(selectDims);
        return sci;
    }

    /**
     * Same construction as toSelectCommandInfo; the result is a SelectCommandInfo subtype, so
     * getSelectCommandInfo can return either kind.
     */
    private DistinctSelectCommandInfo toDistinctSelectCommandInfo(Map<String/*dim*/, Set<String>/*members*/> queryMemberMap,
                                              List<String> selectDims){
        DistinctSelectCommandInfo sci = new DistinctSelectCommandInfo();
        queryMemberMap.forEach((k,v)->{
            sci.addFilter(k,v.toArray(new String[0]));
        });
        sci.addMeasures(new String[]{SHREK_CUBE_MEASURE});
        sci.setDimensions(selectDims);
        return sci;
    }

    /**
     * The reader takes ownership of the connection; the third argument comes from
     * readOption.isDataLimit().
     */
    private BgmdOlapReader read(Model model,String cubeNumber,SelectCommandInfo query, OlapReadOption readOption) {
        ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
        OlapConnection conn = ConnectionManager.getInstance().openConnection(ds,cubeNumber);
        return new BgmdOlapReader(conn, new OlapCommand(conn,query).executeReader(StringMetadataBuilder.INSTANCE), readOption.isDataLimit());
    }

    private BgmdOlapReader read(Model model, String cubeNumber, SelectCommandInfo query, Dataset dataset, Map<String, Map<String, String>> functionVirtualMap, List<Closeable> closeableList) {
        return read(model, cubeNumber, query, dataset, functionVirtualMap, closeableList, null, null);
    }

    /**
     * Uses the sandbox manager's connection when it reports a sandbox in use, otherwise opens a
     * fresh cube connection.
     */
    public BgmdOlapReader read(Model model, String cubeNumber, SelectCommandInfo query, Dataset dataset, Map<String, Map<String, String>> functionVirtualMap, List<Closeable> closeableList,
                               IOlapSandboxManager sandboxManager, ICalcRuleInvoke invoke) {
        ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
        OlapConnection conn = sandboxManager != null
                && sandboxManager.isUseSandbox() ? sandboxManager.getOlapConnection(model, dataset) : ConnectionManager.getInstance().openConnection(ds,cubeNumber);
        // Virtual members for function-proxy schemes are added before the query runs. Unless the
        // connection is already in a sandbox, a sandbox is created on it first and its Closeable
        // goes into closeableList for the caller to close, so closeableList must be non-null in
        // that case.
        if(functionVirtualMap != null && !functionVirtualMap.isEmpty()){
            if(!conn.isSandboxEnv()){
                Closeable closeable = conn.createSandbox();
                closeableList.add(closeable);
            }
            // 获取或创建模型缓存
            IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(model.getId());

            ShrekConfig config = ShrekConfigServiceHelper.getDefaultConfig(model);

            for(Map.Entry<String, Map<String, String>> entry : functionVirtualMap.entrySet()){
                String dimNumber = entry.getKey();
                Dimension dimension = modelCacheHelper.getDimension(dimNumber);

                Map<String, String> memberRelation = entry.getValue();
                List<Member> members = Lists.newArrayListWithExpectedSize(16);
                // Only the map values, the virtual member numbers, are used. Each becomes a member
                // whose name and number are both that value, with SKIP aggregation and the
                // dataset's id, so dataset must be non-null here.
                for(Map.Entry<String, String> memberEntry : memberRelation.entrySet()){
                    String virMemNum = memberEntry.getValue();
                    Member virMember = new Member();
                    virMember.setName(virMemNum);
                    virMember.setNumber(virMemNum);
                    virMember.setAggType(AggOprtEnum.SKIP.getSign());
                    virMember.setDimension(dimension);
                    virMember.setDatasetId(dataset.getId());
                    members.add(virMember);
                }

                ShrekMemberServiceHelper.addFunctionVirtualMembers(conn, cubeNumber, model, dataset, dimNumber, members, config);
            }
        }

        // The rule hook runs on the same connection after any virtual members are added and before
        // the select executes.
        if (invoke != null) {
            invoke.invoke(conn);
        }

        // The reader's third argument is true unless a sandbox manager is present and reports a
        // sandbox in use.
        return new BgmdOlapReader(conn,new OlapCommand(conn, query).executeReader(StringMetadataBuilder.INSTANCE), sandboxManager == null || !sandboxManager.isUseSandbox());
    }

    public BgmdOlapWriter save(IModelCacheHelper modelCache, String cubeNumber, List<String> writeDims, List<FixMember> fixMembers) {
        // Delegates with a null option, which the next overload replaces by defaults.
        return save(modelCache, cubeNumber, writeDims, fixMembers, null);
    }

    public BgmdOlapWriter save(IModelCacheHelper modelCache, String cubeNumber, List<String> writeDims, List<FixMember> fixMembers, OlapWriteOption writeOption){
        if (writeOption == null){
            writeOption = new OlapWriteOption();
        }

        ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(modelCache.getModelobj());
        OlapConnection conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);
        SaveCommandInfo command = getSaveCommandInfo(modelCache.getModelobj().getNumber(),cubeNumber,writeDims,genFixedDimension(fixMembers));

        command.setIncrement(writeOption.isIncrement());
        // Any exception from the lock setters is turned into a KDBizException asking to upgrade
        // the OLAP client and server.
        try {
            command.setIgnoreDataLock(writeOption.isIgnoreDataLock());
            command.setDisallowLockData(writeOption.isDataLockThrowErr());
        }catch (Exception e){
            throw new KDBizException("need upgrade olap client above 2.8.17, and olap server above 9.16");
        }

        OlapDataWriter writer = new OlapCommand(conn, command).CreateWriter();
        return new BgmdOlapWriter(conn, writer, writeDims, modelCache);
    }

    /**
     * Writes the dimensions in writeDims order, FMONEY as the measure and the fixed dimensions,
     * then attaches default id codes as trace info and lets the audit service extend the command
     * for this model and cube.
     */
    private SaveCommandInfo getSaveCommandInfo(String modelNumber,String cubeNumber,List<String> writeDims,List<FixedDimension> fixedDimensionList){
        SaveCommandInfo command = new SaveCommandInfo();
        command.addDimensions(writeDims.toArray(new String[0]));
        command.setMeasures(new String[]{SHREK_CUBE_MEASURE});
        command.setFixedDimensions(fixedDimensionList);
        Map<String, String> shrekProperties = ShrekIdCodeUtils.getDefaultIdCodes(null);
        ShrekIdCodeUtils.setTraceInfo(command, shrekProperties);
        OlapDataAuditService.getInstance().enhanceCommandWithAudit(modelNumber, cubeNumber, command);
        return command;
    }

    private List<FixedDimension> genFixedDimension(List<FixMember> fixMembers){
        if (org.apache.commons.collections4.CollectionUtils.isEmpty(fixMembers)){
            return Collections.emptyList();
        }
        return fixMembers.stream().map(m -> new FixedDimension(m.getDimNumber(),m.getMemberNumber())).collect(Collectors.toList());
    }

    /**
     * Clears values in the range by assigning 1*null to FMONEY, one compute command per member of
     * a chosen main dimension. It does nothing when model, cube or range is null or the range is
     * empty.
     */
    public void delete(Model model,String cubeNumber,Map<String, Set<String>> deleteRange){
        if (model == null || cubeNumber == null || deleteRange == null|| deleteRange.isEmpty()){
            return;
        }

        // Picks the dimension with the fewest members as the main dimension, so the loop runs as
        // few commands as possible; the strict comparison keeps the first one met on ties. For
        // example {Entity:3, Account:10, Period:1} picks Period and runs one command.
        int size = Integer.MAX_VALUE;
        String mainDimNumber = null;
        for(Map.Entry<String, Set<String>> entry : deleteRange.entrySet()){
            if(entry.getValue().size() < size){
                mainDimNumber = entry.getKey();
                size = entry.getValue().size();
            }
        }

        OlapConnection conn = null;
        OlapDataAuditService auditService = OlapDataAuditService.getInstance();
        try {
            ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
            conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);

            Set<String> members = deleteRange.get(mainDimNumber);
            for(String memberNumber : members) {
                // Left side addresses one main-dimension member, for example "Period@M01".
                String left = mainDimNumber + "@"
                        + memberNumber;
                if (StringUtils.isBlank(left)) {
                    log.error("删除条件不正确,无成员范围为1的维度");
                    throw new KDBizException(ResManager.loadKDString("删除条件不正确。", "BgmdShrekDao_1",
                            "epm-eb-common", new Object[0]));
                }
                FelLambdaExpressionItem exp = new FelLambdaExpressionItem();
                exp.setExpressLeft(left);
                exp.setExpression("1*null");
                ComputingCommandInfo command = new ComputingCommandInfo();
                List<DimensionFilterItem> filters = new ArrayList<>(16);
                // Every other dimension becomes a filter with its full member set; the main
                // dimension is addressed only through the left-hand side.
                if (MapUtils.isNotEmpty(deleteRange)) {
                    final String finalDimNumber = mainDimNumber;
                    deleteRange.forEach((k, v) -> {
                        if (!finalDimNumber.equals(k)) {
                            // 维度筛选项
                            filters.add(new DimensionFilterItem(k, new ArrayList<>(v)));
                        }
                    });
                }
                command.setFilter(filters);
                command.getExpressionItems().add(exp);
                command.setMainMeaName(SHREK_CUBE_MEASURE);
                command.setMainDimName(mainDimNumber);

                // Trace info is set with null properties here, whereas save and calcRule pass
                // getDefaultIdCodes(null).
                ShrekIdCodeUtils.setTraceInfo(command, null);
                auditService.enhanceCommandWithAudit(model.getNumber(), cubeNumber, command);

                // 执行修改命令
                OlapCommand cmd = new OlapCommand(conn, command);
                cmd.executeCompute();
            }
        }finally {
            // Runs even if one command fails partway; commands that already ran are not reversed
            // by this method.
            ShrekOlapUtils.close(conn);
        }
    }

    /**
     * Returns the distinct combinations of relDims members among cells with a non-null money value
     * under the filters, each row as a String[] in relDims order.
     */
    public List<String[]> distinct(Model model, String cubeNumber, List<String> relDims,
                                   Map<String, Set<String>> filterMap){
        // Row limit read per call from the model parameter BG075.
        int cntSetting = ParamQueryServiceHelper.getInt(model.getId(), ParamEnum.BG075);
        ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
        OlapConnection conn = null;
        List<String[]> rel = Lists.newArrayListWithExpectedSize(100);
        try {
            conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);
            DistinctSelectCommandInfo selectInfo = new DistinctSelectCommandInfo();
            selectInfo.setExcludeNull(true);
            selectInfo.addMeasures(new String[]{FacTabFieldDefEnum.FIELD_MONEY.getField()});
            selectInfo.addDims(relDims.toArray(new String[0]));
            filterMap.forEach((dim, members) -> {
                selectInfo.addFilter(dim, members.toArray(new String[0]));
            });
            BgmdOlapReader reader = new BgmdOlapReader(conn,
                    new OlapCommand(conn, selectInfo).executeReader(StringMetadataBuilder.INSTANCE), true);
            int size = relDims.size();
            int cnt = 0;
            while (reader.hasNext()){
                // The check comes before each row is read and counts rows already added, so at
                // most cntSetting+1 rows are collected; with a setting of 100, a 102nd row
                // triggers the exception.
                if (cnt > cntSetting){
                    throw new KDBizException("distinct count over system limit");
                }
                Object [] row = reader.next();
                String[] arr = new String[size];
                for (int i = 0; i < size; i++){
                    // String.valueOf turns a null cell value into the text "null".
                    arr[i] = String.valueOf(row[i]);
                }
                rel.add(arr);
                cnt++;
            }
        } finally {
            // The connection is closed whether the loop ends normally or throws; rows already
            // gathered are returned only on normal completion.
            if (conn != null) {
                conn.close();
            }
        }
        return rel;
    }

    /**
     * Passes no sandbox connection, so calcRule opens and closes its own.
     */
    public void calcRule(Model model, String cubeNumber, String mainDimNumber,Map<String, Set<String>> calcRange,
                         List<Pair<String,String>> rules,boolean addLog){
        calcRule(null, model, cubeNumber, mainDimNumber, calcRange, rules, addLog);
    }

    /**
     * Packs every rule into one compute command as an expression on FMONEY, with p1 as the left
     * side and p2 as the expression. The command is filtered by calcRange on every dimension
     * except mainDimNumber.
     */
    public void calcRule(OlapConnection sandboxConn,Model model, String cubeNumber, String mainDimNumber,Map<String, Set<String>> calcRange,
                          List<Pair<String,String>> rules,boolean addLog){
        ComputingCommandInfo command = new ComputingCommandInfo();
        List<DimensionFilterItem> filters = new ArrayList<>(16);
        if (MapUtils.isNotEmpty(calcRange)) {
            calcRange.forEach((k,v)->{
                if(!k.equals(mainDimNumber)){
                    // 维度筛选项
                    filters.add(new DimensionFilterItem(k, new ArrayList<>(v)));
                }
            });
        }
        command.setFilter(filters);
        command.setMainDimName(mainDimNumber);
        for(Pair<String,String> rule:rules){
            FelLambdaExpressionItem exp = new FelLambdaExpressionItem();
            exp.setExpressLeft(rule.p1);
            exp.setExpression(rule.p2);
            command.getExpressionItems().add(exp);
        }
        command.setMainMeaName(SHREK_CUBE_MEASURE);
        Map<String, String> shrekProperties = ShrekIdCodeUtils.getDefaultIdCodes(null);
        ShrekIdCodeUtils.setTraceInfo(command, shrekProperties);
        // The audit service extends the command only when addLog is true.
        if (addLog){
            OlapDataAuditService.getInstance().enhanceCommandWithAudit(model.getNumber(), cubeNumber, command);
        }
        ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
        OlapConnection conn = null;
        try {
            // A supplied sandbox connection is used as is and left open for its owner; otherwise a
            // fresh connection is opened here and closed in finally.
            if (sandboxConn != null){
                conn = sandboxConn;
            }else {
                conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);
            }
            OlapCommand cmd = new OlapCommand(conn, command);
            cmd.executeCompute();
        }catch (OlapServerRuntimeException e){
            log.error(e);
            if(StringUtils.contains(e.getMessage(),"out of range")) {
                throw new KDBizException(new ErrorCode("EB060001", ResManager.loadKDString("计算结果值已超最大值，本次计算无效。", "BgmdShrekDao_2",
                    "epm-eb-common", new Object[0])));
            }
            throw new KDBizException(e.getMessage());
        }finally {
            if(conn != null && sandboxConn == null){
                conn.Close();
            }
        }
    }

    /**
     * One entry of a cell's transaction history. Jackson binds the server's history JSON onto
     * these public fields; queryCommandInfo then sets traceStr, members, storage and tranTime, and
     * queryCommand sets command.
     */
    public static class TransactionTraceInfo {
        public Long transactionId = 0L; //事务ID
        public Long traceId = 0L;
        public String time = null;
        public Object value = null;
        public String command = null;
        public String traceStr = null;
        public Date tranTime = null;
        public StorageTypeEnum storage = null;
        public String[] members = null;
    }

    /**
     * ShrekDB has only constants and no instance state, so this one shared instance serves all
     * callers.
     */
    public static final ShrekDB ShrekDB  = new ShrekDB();

    /**
     * 封装对shrek事务日志及事务命令的查询
     */
    public static class ShrekDB {

        /**
         * MAX_LOG_COUNT caps how many cells are queried per call; MAX_LOG_SIZE caps the history
         * entries requested per cell.
         */
        private static final int MAX_LOG_COUNT = 10000;
        private static final int MAX_LOG_SIZE  = 50;
        /**
         * Expands membersMap to leaf members per dimension and walks the combinations of one
         * member per dimension, each combination being one cell. For each cell it asks the server
         * for transaction history, optionally keeps only one trace id, sorts everything newest
         * first, then attaches command texts. It returns null for a null model id or an empty
         * membersMap.
         */
        public List<TransactionTraceInfo> queryCommandInfo(@NotNull Long modelId, Long busModelId,Long datasetId, Map<String, Set<String>> membersMap,
                                               Date filterTime, Long traceId, int logSize,
                                               IModelCacheHelper modelCacheHelper) {
            if (IDUtils.isNull(modelId) || kd.epm.eb.common.utils.CollectionUtils.isEmpty(membersMap)) {
                return null;
            }
            LogStats stats = new LogStats("budget-olap-log : ");
            stats.addInfo("begin-query-command.");
            OlapConnection conn = null;
            List<TransactionTraceInfo> trans = new LinkedList<>();
            Map<String, String> memberMap = new HashMap<>();

            // Clamps the per-cell limit: 80 becomes 50, and 0 or a negative value becomes 3.
            if(logSize > MAX_LOG_SIZE){
                logSize = MAX_LOG_SIZE;
            }
            if(logSize <= 0){
                logSize = 3;
            }
            if (modelCacheHelper == null) {
                modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
            }
            Map<String, StorageTypeEnum> storageMap = Maps.newHashMap();
            storageMap.put(STORAGE_Stored, StorageTypeEnum.STORAGE);
            storageMap.put(STORAGE_DynamicCalc, StorageTypeEnum.DYNAMIC);
            try {
                Model model = modelCacheHelper.getModelobj();
                List<Dimension> dimensions;
                // View-group views per dimension number for the business model; a dimension with
                // views takes its leaves from those views instead of from the whole dimension.
                Map<String, List<Long>> viewGroupViews = modelCacheHelper.getViewGroupViewsByBusModel(busModelId);
                // EB models use one connection and the full dimension list; other models require a
                // dataset id and use that dataset's connection and dimensions.
                if (model.isModelByEB()) {
                    conn = EbShrekOlapServiceHelper.getConnection(model);
                    dimensions = modelCacheHelper.getDimensionList();
                } else {
                    if (IDUtils.isNull(datasetId)) {
                        throw new KDBizException(ResManager.loadKDString("数据集id不能为空。", "", "epm-eb-common"));
                    }
                    Dataset dataset = Dataset.of(DatasetServiceHelper.loadDatasets(datasetId));
                    conn = ShrekOlapServiceHelper.getConnection(model, dataset);
                    dimensions = modelCacheHelper.getDimensionList(datasetId);
                }

                DimMembers members = new DimMembers();
                for (Dimension dim : dimensions) {
                    List<Long> viewIds = new ArrayList<>(16);
                    if(viewGroupViews != null){
                        viewIds = viewGroupViews.get(dim.getNumber());
                    }
                    // Requested members are expanded to leaves, deduplicated in first-seen order
                    // across all views by the LinkedHashSet.
                    Set<String> memberNumSet = membersMap.get(dim.getNumber());
                    if (memberNumSet != null) {
                        Set<String> leafNums = new LinkedHashSet<>(memberNumSet.size());
                        if(CollectionUtils.isNotEmpty(viewIds)){
                            for(Long viewId : viewIds){
                                View view = dim.getView(viewId);
                                if(view != null) {
                                    leafNums.addAll(view.getLeaf(memberNumSet));
                                }
                            }
                        }else {
                            leafNums.addAll(dim.getLeaf(memberNumSet));
                        }
                        members.addMembers(dim.getNumber(), new ArrayList<>(leafNums));
                    } else {
                        // For a dimension absent from membersMap all leaves are used, except
                        // Account, which keeps only leaves whose dataset id equals datasetId; with
                        // a null datasetId no Account leaf matches.
                        if (SysDimensionEnum.Account.getNumber().equals(dim.getNumber())) {
                            members.addMembers(dim.getNumber(), dim.getLeafMembers().stream()
                                    .filter(m -> m.getDatasetId() != null && m.getDatasetId().equals(datasetId))
                                    .map(BaseCache::getNumber).collect(Collectors.toList()));
                        } else {
                            if(CollectionUtils.isNotEmpty(viewIds)){
                                for(Long viewId : viewIds){
                                    View view = dim.getView(viewId);
                                    if(view != null) {
                                        members.addMembers(dim.getNumber(), view.getLeafMembers()
                                                .stream().map(Member::getNumber).collect(Collectors.toList()));
                                    }
                                }
                            }else {
                                members.addMembers(dim.getNumber(), dim.getLeafMembers()
                                        .stream().map(Member::getNumber).collect(Collectors.toList()));
                            }
                        }
                    }
                }
                // memberNums[i] is paired with dimNumbers.get(i), so each array from next() is
                // read in getDimensions() order.
                List<String> dimNumbers = members.getDimensions();
                // Stops after MAX_LOG_COUNT cells even if more combinations remain.
                for (int index = 0; members.hasNext() && index < MAX_LOG_COUNT; index++) {
                    String[] memberNums = members.next();
                    int in = dimNumbers.size();
                    for (int i = 0; i < in; i++) {
                        // memberMap is reused across cells; each cell rewrites every dimension
                        // key, so cellKey holds only the current cell's members.
                        memberMap.put(dimNumbers.get(i), memberNums[i]);
                    }
                    // The request carries the cell key as JSON, the money measure, the cutoff time
                    // and the per-cell limit, all as strings.
                    PropertyBag propertyBag = new PropertyBag();
                    propertyBag.set("cellKey", JSON.toJSONString(memberMap));
                    propertyBag.set("measureName", FacTabFieldDefEnum.FIELD_MONEY.getField());
                    propertyBag.set("deadlineTime", ConvertUtils.toString(filterTime));
                    propertyBag.set("limit", String.valueOf(logSize));
                    FunctionCommandInfo command = new FunctionCommandInfo("queryTransactionTraceInfo", propertyBag);
                    try {
                        propertyBag = new OlapCommand(conn, command).executeFunction();
                        if (propertyBag != null) {
                            String history = propertyBag.get("history");
                            String currentStorage = propertyBag.get("currentStorage");
                            if (kd.epm.eb.common.utils.StringUtils.isNotEmpty(history) && !"[]".equals(history)) {
                                JavaType javaType = JSONUtils.getMapper().getTypeFactory().constructParametricType(ArrayList.class,
                                        TransactionTraceInfo.class);
                                List<TransactionTraceInfo> parsed = JSONUtils.parse(history, javaType);
                                if (parsed != null && !parsed.isEmpty()) {
                                    if(IDUtils.isNotNull(traceId)) {
                                        parsed = parsed.stream().filter(t -> traceId.compareTo(t.traceId) == 0).collect(Collectors.toList());
                                    }
                                    parsed.forEach(t -> {
                                        if (t.traceId != null) {
                                            t.traceStr = TraceIdUtil.idToHex(t.traceId);
                                        }
                                        // All entries of one cell share the same memberNums array.
                                        t.members = memberNums;
                                        t.storage = storageMap.get(currentStorage);
                                        // A time that fails to convert is ignored, leaving
                                        // tranTime null.
                                        if (kd.epm.eb.common.utils.StringUtils.isNotEmpty(t.time)) {
                                            try {
                                                t.tranTime = ConvertUtils.toDate(t.time);
                                            } catch (Throwable ignore) {
                                            }
                                        }
                                    });
                                    trans.addAll(parsed);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        log.error("queryShrekLog-error:", ex.getMessage());
                    }
                }
                if (!trans.isEmpty()) {
                    // Sorts newest first by tranTime; the comparator returns 0 when either time is
                    // null.
                    trans.sort((t1, t2) -> {
                        Date time1 = t1.tranTime;
                        Date time2 = t2.tranTime;
                        if (time1 != null && time2 != null) {
                            return time2.compareTo(time1);
                        }
                        return 0;
                    });
                }
                // Runs on the same connection before the finally block closes it.
                queryCommand(conn, trans);
            } catch (JsonProcessingException ex) {
                log.error("json-parse-error", ex);
            } finally {
                ShrekOlapUtils.close(conn);
                stats.addInfo("end-query-command.");
                log.info(stats.toString());
            }
            return trans;
        }

        /**
         * Sends all transaction ids in list order and pairs the i-th returned command with the
         * i-th id; ids beyond the returned commands get none. Duplicate ids share one map entry
         * where the later command wins, so ids [7,9,7] with commands [a,b,c] give 7→c and 9→b.
         */
        private void queryCommand(@NotNull OlapConnection conn, List<TransactionTraceInfo> trans) throws JsonProcessingException {
            if (trans == null || trans.isEmpty()) {
                return;
            }
            List<Long> transIds = trans.stream().map(t -> t.transactionId).collect(Collectors.toList());
            PropertyBag bag = new PropertyBag();
            bag.set("transactionIds", JSON.toJSONString(transIds));
            OlapCommand olapCommand = new OlapCommand(conn, new FunctionCommandInfo("queryTransactionCommandInfo", bag));
            PropertyBag result = olapCommand.executeFunction();
            String commandStr = result.get("commands");
            if (kd.epm.eb.common.utils.StringUtils.isNotEmpty(commandStr)) {
                JavaType javaType = JSONUtils.getMapper().getTypeFactory().constructParametricType(ArrayList.class,
                        String.class);
                List<String> commands = JSONUtils.parse(commandStr, javaType);
                if (commands != null) {
                    Map<Long, String> commandMap = new HashMap<>(transIds.size());
                    int in = transIds.size();
                    for (int i = 0; i < in; i++) {
                        if (i < commands.size()) {
                            commandMap.put(transIds.get(i), commands.get(i));
                        }
                    }
                    for (TransactionTraceInfo tran : trans) {
                        tran.command = commandMap.get(tran.transactionId);
                    }
                }
            }
        }
    }
}
