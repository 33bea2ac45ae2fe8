/*
 * Creates, alters, renames, drops and checks dimension members of an OLAP cube, and compares the
 * cube's member metadata with the model cache. Each write method first checks its arguments and
 * narrows the requested codes against the cube's current names, compared in lowercase. It then
 * sends one metadata command to the "cube.dimension" owner, with trace info set, over the caller's
 * connection. In dynamic-calc mode, creating or dropping members also refreshes the affected
 * members' dynamic-calc state through DYNAMIC_CALC. verifyMemberFactors reads each dataset's
 * getFactors result, checks it with verifyMember and checkFactors, and can call updateMembers to
 * correct the cube; updateMembers then calls alterMember to align name case.
 */
package kd.epm.eb.common.shrek.service.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.olap.common.CommandTypes;
import kd.bos.olap.common.PropertyBag;
import kd.bos.olap.dataSources.FunctionCommandInfo;
import kd.bos.olap.dataSources.MemberMetadataItem;
import kd.bos.olap.dataSources.MetadataCommandInfo;
import kd.bos.olap.dataSources.MetadataItem;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.dataSources.OlapDataReader;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.olap.metadata.MemberStorageTypes;
import kd.bos.olap.metadata.MetadataTypes;
import kd.bos.olap.metadata.StringMetadataBuilder;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.bgmddatalock.v2.DataLockService;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.FacTabFieldDefEnum;
import kd.epm.eb.common.enums.StorageTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.shrek.controller.ShrekOlapReader;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.shrek.service.ShrekMemberServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekServiceFactory;
import kd.epm.eb.common.shrek.service.interfaces.IShrekMember;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.shrek.util.ShrekParamUtils;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.DynamicObjectUtils;
import kd.epm.eb.common.utils.NumberCheckUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 维度成员的创建、更新、删除和校验
 * 1. 储存方式
 * 2. 聚合方式 （只对指标维度有效）
 **/
public class ShrekMember implements IShrekMember {
    /**
     * Reserved codes that createMember rejects, compared ignoring case.
     */
    private static final String[] RESERVES = new String[]{"all", "none", "other"};
    /**
     * Storage type strings as they appear in the "storageType" field of getFactors metadata;
     * verifyMember compares against these two values.
     */
    private static final String STORAGE_TYPE_CALC = "dynamicCalc";
    private static final String STORAGE_AND_CALC = "dynamicCalcAndStored";

    /**
     * 添加维度成员
     *
     * @param dimension 【必填】维度
     * @param members   【必填】待添加维度成员
     * @param config    保存参数
     */
    @Override
    public void createMember(OlapConnection conn, Model model, String cubeNumber, String dimension, Long viewId, List<Member> members, ShrekConfig config) {
        // A null or empty list is a no-op, so none of the checks below run.
        if (members == null || members.isEmpty()) {
            return;
        }
        // Argument checks run before the cube is queried for anything.
        verifyElement(conn, config);
        verifyCube(cubeNumber);
        verifyDimensions(dimension);
        verifyMembers(members);
        //判断当前维度是否存在
        boolean existDimension = ShrekServiceFactory.SHREK_DIMENSION.existDimension(conn, cubeNumber, dimension);
        // When the cube has no such dimension, nothing is created and no error is raised.
        if (!existDimension) {
            return;
        }

        //成员编码重复、保留编码和特殊字符判断（期间维度不判断特殊字符）
        Set<String> errors = Sets.newLinkedHashSet();
        Set<String> counts = Sets.newLinkedHashSet();
        List<Member> _members = Lists.newArrayListWithExpectedSize(members.size());
        for (Member member : members) {
            // Period codes skip the character check; codes of every other dimension must pass
            // NumberCheckUtils.
            if (!SysDimensionEnum.Period.getNumber().equalsIgnoreCase(dimension)
                    && !NumberCheckUtils.checkNumber(member.getNumber())) {
                //主要是为了去重，先把条件判断放进去，在添加至集合，后续只判断错误集合是否为空
                errors.add(member.getNumber());
            }
            // A reserved code throws at once, before the bad-character errors for the rest of the
            // list are gathered.
            for (String reserve : RESERVES) {
                if (member.getNumber().equalsIgnoreCase(reserve)) {
                    throw new KDBizException(ResManager.loadResFormat("%1维度的维度成员编码不能为" +
                                    "'all', 'none', 'null', 'other'保留编码，请修改后重试。"
                            , "ShrekMember_1", "epm-eb-common", dimension));
                }
            }
            // De-duplication is exact and case-sensitive, and the first Member object for a code
            // is kept. For example, "A1","A1","a1" leaves two members, "A1" and "a1".
            if (counts.add(member.getNumber())) {
                _members.add(member);
            }
        }
        members = _members;
        // This check runs only after the whole list is scanned, so one exception names every
        // offending code, joined by commas.
        if (!errors.isEmpty()) {
            throw new KDBizException(ResManager.loadResFormat(
                    "%1维度的成员编码%2不可包含半角数字、半角字母、半角小数点和半角横线以外的字符，" +
                            "不可以半角小数点和半角横线开头，小数点之间必须有其他字符，请修改后重试。",
                    "ShrekMember_0", "epm-eb-common", dimension, StringUtils.join(errors, ',')));
        }

        //过滤已经存在的成员
        Set<String> existMember = ShrekServiceFactory.SHREK_MEMBER.getAllMembers(conn, cubeNumber, dimension, true);
        members = members.stream().
                filter(m -> !existMember.contains(m.getNumber().toLowerCase())).collect(Collectors.toList());
        if (members.isEmpty()) {
            return;
        }

        MetadataCommandInfo meta = new MetadataCommandInfo();
        meta.setAction(CommandTypes.create);
        meta.setMetadataType(MetadataTypes.Member);
        // Names are trimmed before joining, e.g. " C1 " and "Account" give the owner "C1.Account".
        meta.setOwnerUniqueName(cubeNumber.trim() + "." + dimension.trim());

        // Exact-case match against the Metric dimension number.
        boolean hasMetric = SysDimensionEnum.Metric.getNumber().equals(dimension);
        List<MetadataItem> items = meta.getItems();
        for (Member member : members) {
            MemberMetadataItem item = new MemberMetadataItem(member.getNumber().trim());
            //指标维度下不聚合的成员
            if (hasMetric && !member.hasAgg()) {
                item.setMemberAggShieldRule("none");
            }
            //末级成员为存储，非末级成员取默认储存方式
            if (member.isLeaf()) {
                item.setStorageType(MemberStorageTypes.Stored);
            } else {
                item.setStorageType(config.getDefaultStorageType());
            }
            items.add(item);
        }
        ShrekIdCodeUtils.setTraceInfo(meta, null);
        //创建成员
        OlapCommand command = new OlapCommand(conn, meta);
        command.executeNonQuery();

        // The command text is kept in the caller's stats only when a stats holder is set.
        if (config.getStats() != null) {
            config.getStats().addInfo(meta.toString());
        }
        //动态聚合模式下，更新动态聚合成员缓存
        if (MemberStorageTypes.DynamicCalc == config.getDefaultStorageType()) {
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(model.getId());

            Set<Member> allUpdateMember = Sets.newHashSetWithExpectedSize(members.size());
            for (Member member : members) {
                // Each created code is looked up in the model cache under the given view. A code
                // not yet in the cache is skipped together with its parent.
                Member _member = modelCache.getMember(dimension, viewId, member.getNumber());
                if (_member == null) {
                    continue;
                }
                allUpdateMember.add(_member);

                // The parent is added as well, because its computed value now includes the new
                // child.
                Member _parent = modelCache.getParent(viewId, _member);
                if (_parent == null) {
                    continue;
                }
                allUpdateMember.add(_parent);
            }

            //存在以._fvm结尾的成员时，入参成员全部参与更新
            if (members.stream().anyMatch(e -> e.getNumber().endsWith("._fvm"))) {
                allUpdateMember.addAll(members);
            }

            // Members whose storage type is the STORAGE index are removed, so only computed
            // members go to syncDynamicCalc.
            allUpdateMember.removeIf(updateMember -> StorageTypeEnum.STORAGE.getOIndex().equals(updateMember.getStorageType()));
            if (!allUpdateMember.isEmpty()) {
                ShrekServiceFactory.DYNAMIC_CALC.syncDynamicCalc(model, conn, cubeNumber, dimension, allUpdateMember);
            }
        }

    }

    /**
     * 更新维度成员信息
     *
     * @param dimension 【必填】维度
     * @param members   【必填】待更新维度成员
     * @param config    保存参数
     */
    @Override
    public boolean updateMembers(OlapConnection conn, String cubeNumber, String dimension, List<Member> members, ShrekConfig config) {
        // members must not be null. An empty or fully filtered list returns true after the cube
        // lookup without sending a command.
        verifyElement(conn, config);
        verifyCube(cubeNumber);
        verifyDimensions(dimension);

        //过滤在cube维度下不存在的成员
        Set<String> existMember = ShrekServiceFactory.SHREK_MEMBER.getAllMembers(conn, cubeNumber, dimension, true);
        // Only codes already in the cube are altered, compared in lowercase. Returning true here
        // means nothing needed altering.
        members = members.stream().
                filter(m -> existMember.contains(m.getNumber().toLowerCase())).collect(Collectors.toList());
        if (members.size() == 0) {
            return true;
        }

        //构造批量更新成员指令
        MetadataCommandInfo meta = new MetadataCommandInfo();
        meta.setAction(CommandTypes.alter);
        meta.setMetadataType(MetadataTypes.Member);
        meta.setOwnerUniqueName(cubeNumber.trim() + "." + dimension.trim());

        boolean hasMetric = SysDimensionEnum.Metric.getNumber().equals(dimension);
        ShrekParamUtils.CubeParams cubeParams = config.getCubeParams();
        // enabledDS is set in two cases: for the Entity dimension when the cube has any dynamic
        // store, or for any dimension that has its own dynamic store.
        if (cubeParams != null) {
            boolean entHasDs = SysDimensionEnum.Entity.getNumber().equals(dimension) && cubeParams.hasDynamicStore();
            if (entHasDs || cubeParams.hasDynamicStore(dimension)) {
                meta.getProperties().set("enabledDS", "true");
            }
        }

        List<MetadataItem> items = meta.getItems();
        for (Member member : members) {
            MemberMetadataItem item = new MemberMetadataItem(member.getNumber().trim());

            //指标维度按成员是否聚合设置聚合规则
            if (hasMetric) {
                if (member.hasAgg()) {
                    item.setMemberAggShieldRule("all");
                } else {
                    item.setMemberAggShieldRule("none");
                }
            }
            // In DynamicCalc mode each item is filled by syncDynamicCalc, which is given the
            // lowercased cube names and false.
            if (MemberStorageTypes.DynamicCalc == config.getDefaultStorageType()) {

                ShrekServiceFactory.DYNAMIC_CALC.syncDynamicCalc(dimension, member, item, existMember, false);
            }

            //区分储存和动态聚合   可存储、动态聚合在模式分析下可选
            if (member.isLeaf()) {
                item.setStorageType(MemberStorageTypes.Stored);
            } else {
                if (cubeParams == null || !cubeParams.checkMemHasDynamicStore(dimension, member.getLevel())) {
                    item.setStorageType(config.getDefaultStorageType());
                } else {
                    item.setStorageType(MemberStorageTypes.DynamicCalcAndStored);
                }
            }
            items.add(item);
        }

        // One set of id codes is built and attached to the single batch command.
        Map<String, String> idCodes = ShrekIdCodeUtils.getDefaultIdCodes(null);
        ShrekIdCodeUtils.setTraceInfo(meta, idCodes);

        OlapCommand command = new OlapCommand(conn, meta);
        command.executeNonQuery();

        // After the alter, a rename pass brings cube names whose case differs in line with the
        // member codes.
        Set<String> memberNumbers = members.stream().filter(Objects::nonNull).map(Member::getNumber).collect(Collectors.toSet());
        alterMember(conn, cubeNumber, dimension, memberNumbers);

        return true;
    }

    /**
     * 删除维度成员
     *
     * @param dimensionNumber 【必填】维度
     * @param members         【必填】待删除维度成员
     * @param modelCache      模型缓存
     */
    @Override
    public boolean dropMembers(OlapConnection conn, String cubeNumber, String dimensionNumber, Collection<String> members, IModelCacheHelper modelCache) {
        // An empty collection returns false, but only after all the checks run.
        verifyElement(conn);
        verifyCube(cubeNumber);
        verifyDimensions(dimensionNumber);
        verifyMemberList(members);
        verifyModel(modelCache);
        if (members.isEmpty()) {
            return false;
        }

        //过滤在cube维度下不存在的成员
        Set<String> existMember = this.getAllMembers(conn, cubeNumber, dimensionNumber, true);
        members = members.stream().
                filter(m -> existMember.contains(m.toLowerCase())).collect(Collectors.toList());
        if (members.isEmpty()) {
            return false;
        }

        Dimension _dimension = modelCache.getDimension(dimensionNumber);

        //过滤体系中仍存在的成员
        Set<String> existNumbers = queryExistMembers(modelCache.getModelobj().getId(), _dimension.getId(),
                _dimension.getMemberModel(), members);
        if (existNumbers != null && !existNumbers.isEmpty()) {
            members.removeAll(existNumbers);
        }

        if (!members.isEmpty()) {
            MetadataCommandInfo commandInfo = new MetadataCommandInfo();
            commandInfo.setAction(CommandTypes.drop);
            commandInfo.setMetadataType(MetadataTypes.Member);
            commandInfo.setOwnerUniqueName(cubeNumber.trim() + "." + dimensionNumber.trim());
            // Members that data rows still reference may be dropped too.
            commandInfo.setAllowDropMemberWhenRowReferenced(true);
            List<MetadataItem> items = commandInfo.getItems();
            for (String member : members) {
                items.add(new MemberMetadataItem(member.trim()));
            }
            ShrekIdCodeUtils.setTraceInfo(commandInfo, null);
            OlapCommand command = new OlapCommand(conn, commandInfo);
            command.executeNonQuery();
            // true only when a drop command was actually sent.
            return true;
        }
        return false;
    }

    /**
     * Unlike the other overload, this one does not narrow needDelete to names present in the cube
     * and does not allow dropping referenced members. It also refreshes the dynamic-calc state of
     * the surviving parents.
     */
    @Override
    public boolean dropMembers(OlapConnection conn, IModelCacheHelper modelCache, String cubeNumber,
                               String dimNumber, Long viewId, Map<String, Member> oldMembers,
                               Collection<String> needDelete) {
        verifyElement(conn);
        verifyCube(cubeNumber);
        verifyDimensions(dimNumber);
        verifyMemberList(needDelete);
        verifyModel(modelCache);

        Dimension _dimension = modelCache.getDimension(dimNumber);

        Set<String> existNumbers = queryExistMembers(modelCache.getModelobj().getId(), _dimension.getId(),
                _dimension.getMemberModel(), needDelete);
        if (existNumbers != null && !existNumbers.isEmpty()) {
            // removeAll acts on the caller's collection, so afterwards the caller sees only the
            // codes that were dropped.
            needDelete.removeAll(existNumbers);
        }

        if (!needDelete.isEmpty()) {
            MetadataCommandInfo commandInfo = new MetadataCommandInfo();
            commandInfo.setAction(CommandTypes.drop);
            commandInfo.setMetadataType(MetadataTypes.Member);
            commandInfo.setOwnerUniqueName(cubeNumber.trim() + "." + dimNumber.trim());

            List<MetadataItem> items = commandInfo.getItems();
            for (String member : needDelete) {
                items.add(new MemberMetadataItem(member.trim()));
            }

            ShrekIdCodeUtils.setTraceInfo(commandInfo, null);
            OlapCommand command = new OlapCommand(conn, commandInfo);
            command.executeNonQuery();

            // Parents come from oldMembers, the members before the change, keyed by code. Parents
            // that are themselves being dropped are removed. For example, dropping B and C, with B
            // under A and C under B, gives {A,B} minus {B,C}, which is {A}.
            if (MapUtils.isNotEmpty(oldMembers)) {
                Set<String> parentNumbers = Sets.newHashSetWithExpectedSize(needDelete.size());
                for (String memNumber : needDelete) {
                    Member member = oldMembers.get(memNumber);
                    String parentNumber = member.getParentNumber();
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(parentNumber)) {
                        parentNumbers.add(parentNumber);
                    }
                }
                parentNumbers.removeAll(needDelete);

                Set<Member> members = Sets.newHashSetWithExpectedSize(parentNumbers.size());
                for (String parentNumber : parentNumbers) {
                    Member member;
                    // The parent is resolved through the dimension when one was found, otherwise
                    // through the model cache by dimension number. Parents not found are left out.
                    if (_dimension == null) {
                        member = modelCache.getMember(dimNumber, viewId, parentNumber);
                    } else {
                        member = _dimension.getMember(viewId, parentNumber);
                    }
                    if (member != null) {
                        members.add(member);
                    }
                }

                //检查动态聚合缓存
                ShrekServiceFactory.DYNAMIC_CALC.syncDynamicCalc(modelCache.getModelobj(), conn, cubeNumber, dimNumber, members);
            }

            return true;
        }
        return false;
    }

    /**
     * 查询体系中仍存在的成员编码
     */
    private Set<String> queryExistMembers(Long modelId, Long dimensionId, String dimEntityNumber, Collection<String> memberNumbers) {
        // Any null argument returns null, and callers treat null as "nothing still exists".
        if (modelId == null || dimensionId == null || dimEntityNumber == null || memberNumbers == null) {
            return null;
        }

        QFBuilder builder = new QFBuilder();
        builder.add("model", "=", modelId);
        builder.add("dimension", "=", dimensionId);
        // All codes go into one "in" filter for a single query on the dimension's member entity.
        builder.add("number", "in", memberNumbers);

        Set<String> existNumbers = Sets.newHashSetWithExpectedSize(memberNumbers.size());
        // The DataSet is closed by try-with-resources. Only the number column is read.
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryMemberNum"
                , dimEntityNumber
                , "id,number"
                , builder.toArrays()
                , null)) {
            if (ds != null) {
                for (Row row : ds) {
                    existNumbers.add(row.getString("number"));
                }
            }
        }

        return existNumbers;
    }

    @Override
    public Set<String> getAllMembers(OlapConnection conn, String cubeNumber, String dimNumber, boolean isLower) {
        // Lowercasing happens only when isLower is set and the set is non-empty. Otherwise the
        // metadata result is returned as is, which may be empty or null.
        Set<String> properties = ShrekServiceFactory.SHREK_METADATA.getProperties(conn, cubeNumber, dimNumber, true);
        if (isLower && CollectionUtils.isNotEmpty(properties)) {
            return properties.stream().map(String::toLowerCase).collect(Collectors.toSet());
        }
        return properties;
    }

    @Override
    public boolean existData(OlapConnection conn, String dimension, Set<String> members) {
        verifyElement(conn);
        verifyDimensions(dimension);
        verifyMemberList(members);

        // A top-1 query on the money measure, filtered to the members, that skips dynamic-calc
        // results and null cells. Any row means at least one member holds stored, non-null data.
        SelectCommandInfo query = new SelectCommandInfo();
        query.addDims(new String[]{dimension});
        query.addMeasures(new String[]{FacTabFieldDefEnum.FIELD_MONEY.getField()});
        query.addFilter(dimension, members.toArray(new String[]{}));
        query.setTop(1);
        query.setExcludeDynamicCalcResult(true);
        query.setExcludeNull(true);

        OlapCommand command = new OlapCommand(conn, query);
        try (ShrekOlapReader shrekOlapReader = new ShrekOlapReader(conn,
                command.executeReader(StringMetadataBuilder.INSTANCE))) {
            // The reader is closed by try-with-resources whichever way the method returns.
            if (!shrekOlapReader.hasNext()) {
                return false;
            }
            return true;
        }
    }

    @Override
    public boolean existData(Model model, List<Dataset> datasets, String dimensionNumber, Set<String> members) {
        // Missing input, including an empty member set, means no data rather than an error.
        if (model == null || datasets == null || dimensionNumber == null ||
                kd.epm.eb.common.utils.CollectionUtils.isEmpty(members)) {
            return false;
        }

        try {
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(model.getId());

            // For each dataset the candidates are built in three steps. Take the union of member
            // codes over the dataset's view group, or all members when it has none. Keep only the
            // requested codes, then keep only codes the cube has. A dataset with no candidates is
            // skipped, and the first dataset with a row ends the loop with true.
            for (Dataset dataset : datasets) {
                Set<String> queryMembers = new LinkedHashSet<>();

                SelectCommandInfo commandInfo = getBaseSelectCommandInfo(dimensionNumber);

                List<Long> views = modelCache.getViewGroupViewsByDataSetAndDimNumber(dataset.getId(), dimensionNumber);
                if (CollectionUtils.isNotEmpty(views)) {
                    //取并集
                    for (Long viewId : views) {
                        queryMembers.addAll(modelCache.getMemberNumber(dimensionNumber, viewId));
                    }
                } else {
                    queryMembers.addAll(modelCache.getMemberNumber(dimensionNumber, null));
                }
                //取交集
                queryMembers.retainAll(members);
                if (queryMembers.isEmpty()) {
                    continue;
                }

                //取交集
                Set<String> allMembers = ShrekMemberServiceHelper.getAllMembers(model, dataset, dimensionNumber);
                queryMembers.retainAll(allMembers);
                if (queryMembers.isEmpty()) {
                    continue;
                }

                commandInfo.addFilter(dimensionNumber, queryMembers.toArray(new String[]{}));

                // A non-null key from queryOne means a row matched.
                MembersKey membersKeys = ShrekOlapServiceHelper.queryOne(model, dataset, commandInfo);
                if (membersKeys != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Every failure, including one from the cache, is logged and rethrown as
            // KDBizException carrying only the message.
            log.warn("shrekmemberexistData", e);
            throw new KDBizException(e.getMessage());
        }
        return false;
    }

    /**
     * The query shared by the data-existence checks: top 1 money row, dynamic-calc results and
     * null cells left out. Callers add the member filter.
     */
    private SelectCommandInfo getBaseSelectCommandInfo(String dimensionNumber) {
        SelectCommandInfo commandInfo = new SelectCommandInfo();
        commandInfo.addDims(new String[]{dimensionNumber});
        commandInfo.addMeasures(new String[]{FacTabFieldDefEnum.FIELD_MONEY.getField()});
        commandInfo.setTop(1);
        commandInfo.setExcludeDynamicCalcResult(true);
        commandInfo.setExcludeNull(true);
        return commandInfo;
    }

    /**
     * 获取成员下是否存在数据
     *
     * @param model           模型
     * @param dataset         cube
     * @param dimensionNumber 维度
     * @param members         成员
     * @return 存在数据的成员编码
     */
    @Override
    public Set<String> getExistDataMember(Model model, Dataset dataset, String dimensionNumber, Set<String> members) {
        // Null or empty input returns an immutable empty set. Other results are a new mutable set.
        if (members == null || members.isEmpty()) {
            return Collections.emptySet();
        }

        Set<String> returnData = new HashSet<>(members.size());
        OlapConnection conn = null;
        OlapDataReader reader = null;
        try {
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(model.getId());

            List<Long> views = modelCache.getViewGroupViewsByDataSetAndDimNumber(dataset.getId(), dimensionNumber);
            List<Member> queryMembers = new ArrayList<>(16);
            if (CollectionUtils.isNotEmpty(views)) {
                //取并集
                for (Long viewId : views) {
                    queryMembers.addAll(modelCache.getMembers(viewId, dimensionNumber));
                }
            } else {
                queryMembers.addAll(modelCache.getMembers(null, dimensionNumber));
            }

            // Candidates are narrowed as in existData: codes in the views, then requested codes,
            // then cube names.
            Set<String> collect = queryMembers.stream().map(Member::getNumber).collect(Collectors.toSet());
            collect.retainAll(members);
            if (collect.isEmpty()) {
                return returnData;
            }

            //取交集
            Set<String> allMembers = ShrekMemberServiceHelper.getAllMembers(model, dataset, dimensionNumber);
            collect.retainAll(allMembers);
            if (collect.isEmpty()) {
                return returnData;
            }

            conn = ShrekOlapServiceHelper.getConnection(model, dataset);
            // Codes are checked in batches of 50. For example, 120 codes give batches of 50, 50
            // and 20. A batch with no data costs one query, and only a batch with data is checked
            // member by member.
            List<String>[] batchMembers = DynamicObjectUtils.getBatchObjects(new ArrayList<>(collect), 50);
            for (List<String> _batchCheck : batchMembers) {
                if (_batchCheck == null || _batchCheck.isEmpty()) {
                    continue;
                }
                SelectCommandInfo commandInfo = getBaseSelectCommandInfo(dimensionNumber);
                commandInfo.addFilter(dimensionNumber, _batchCheck.toArray(new String[]{}));
                reader = new OlapCommand(conn, commandInfo).executeReader(StringMetadataBuilder.INSTANCE);
                if (reader.next()) {
                    // The batch reader is closed before the per-member queries reuse the same
                    // variable.
                    ShrekOlapUtils.close(reader);
                    //如果存在批量成员，再检索单个维度成员是否存在数据
                    for (String _check : _batchCheck) {
                        commandInfo = getBaseSelectCommandInfo(dimensionNumber);
                        commandInfo.addFilter(dimensionNumber, new String[]{_check});

                        reader = new OlapCommand(conn, commandInfo).executeReader(StringMetadataBuilder.INSTANCE);

                        if (reader.next()) {
                            returnData.add(_check);
                        }
                        ShrekOlapUtils.close(reader);
                    }
                }
                ShrekOlapUtils.close(reader);
            }

        } catch (Exception ex) {
            log.warn("shrekmemberexistData", ex);
            throw new KDBizException(ex.getMessage());
        } finally {
            // The finally block closes the last reader and the connection on every path, including
            // the early empty returns, where both are still null.
            ShrekOlapUtils.close(reader);
            ShrekOlapUtils.close(conn);
        }
        return returnData;
    }

    @Override
    public Set<String> getExistDataMemberByNotNull(Model model, Dataset dataset, String dimensionNumber, Set<String> members, boolean isIgnoreZero) {
        // members must not be null, because its size is read first. Each candidate is queried on
        // its own rather than in batches.
        Set<String> returnData = new HashSet<>(members.size());
        OlapConnection conn = null;
        OlapDataReader reader = null;
        try {
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(model.getId());

            List<Long> views = modelCache.getViewGroupViewsByDataSetAndDimNumber(dataset.getId(), dimensionNumber);
            List<Member> queryMembers = new ArrayList<>(16);
            if (CollectionUtils.isNotEmpty(views)) {
                //取并集
                for (Long viewId : views) {
                    queryMembers.addAll(modelCache.getMembers(viewId, dimensionNumber));
                }
            } else {
                queryMembers.addAll(modelCache.getMembers(null, dimensionNumber));
            }

            Set<String> collect = queryMembers.stream().map(Member::getNumber).collect(Collectors.toSet());
            collect.retainAll(members);
            if (collect.isEmpty()) {
                return returnData;
            }

            //取交集
            Set<String> allMembers = ShrekMemberServiceHelper.getAllMembers(model, dataset, dimensionNumber);
            collect.retainAll(allMembers);
            if (collect.isEmpty()) {
                return returnData;
            }

            conn = ShrekOlapServiceHelper.getConnection(model, dataset);

            for (String member : collect) {
                SelectCommandInfo commandInfo = getBaseSelectCommandInfo(dimensionNumber);
                commandInfo.addFilter(dimensionNumber, new String[]{member});
                reader = new OlapCommand(conn, commandInfo).executeReader(StringMetadataBuilder.INSTANCE);
                int fieldCount = reader.getFieldCount();
                Object[] values = new Object[fieldCount];
                if (reader.next()) {
                    reader.getValues(values);
                    // values[0] is the first returned field. A null value is never counted; a
                    // value equal to zero is skipped only when isIgnoreZero is set. For example, 0
                    // with isIgnoreZero true is excluded, and with false it is included.
                    if (values[0] == null || (isIgnoreZero && ConvertUtils.equalValue(values[0], BigDecimal.ZERO))) {
                        ShrekOlapUtils.close(reader);
                        continue;
                    }
                    returnData.add(member);
                }
                ShrekOlapUtils.close(reader);
            }
        } catch (Exception e) {
            log.warn("shrekmemberexistDataByNotNull", e);
            throw new KDBizException(e.getMessage());
        } finally {
            ShrekOlapUtils.close(reader);
            ShrekOlapUtils.close(conn);
        }
        return returnData;
    }

    /**
     * 重命名维度成员
     *
     * @return 重命名成功的成员编码
     */
    @Override
    public Set<String> alterMember(Model model, List<Dataset> datasets, String dimensionNumber, Set<String> memberNumbers) {
        // Each dataset gets its own connection, opened here and closed in finally. An exception is
        // rethrown at once, so later datasets are not processed. The result is the union of codes
        // renamed in any cube.
        if (model == null || datasets == null || dimensionNumber == null
                || memberNumbers == null || memberNumbers.isEmpty()) {
            return Collections.emptySet();
        }

        OlapConnection conn = null;
        Set<String> alterNumbers = Sets.newLinkedHashSet();
        for (Dataset dataset : datasets) {
            try {
                conn = ShrekOlapServiceHelper.getConnection(model, dataset);
                conn.Open();
                String cubeNumber = ShrekOlapUtils.getCubeNumber(dataset);
                alterNumbers.addAll(this.alterMember(conn, cubeNumber, dimensionNumber, memberNumbers));
            } catch (Exception ex) {
                throw ex;
            } finally {
                ShrekOlapUtils.close(conn);
            }
        }
        return alterNumbers;
    }

    /**
     * Renames cube members whose names differ from the given codes only in case. For example, with
     * "acc01" in the cube and "ACC01" requested, the exact match fails and the lowercase map
     * yields "acc01". That name is then renamed to "ACC01". Codes matching exactly, or missing
     * from the cube, are skipped.
     */
    @Override
    public Set<String> alterMember(OlapConnection conn, String cubeNumber, String dimensionNumber, Set<String> memberNumbers) {
        if (memberNumbers == null || memberNumbers.isEmpty()) {
            return Collections.emptySet();
        }
        verifyElement(conn);
        verifyCube(cubeNumber);

        Set<String> existNumbers = this.getAllMembers(conn, cubeNumber, dimensionNumber, false);
        // Cube names are keyed by lowercase form. Collectors.toMap throws IllegalStateException if
        // two names differ only in case.
        Map<String, String> lowNumberMap = existNumbers.stream()
                .collect(Collectors.toMap(n -> n.toLowerCase(), n -> n));

        Set<String> metaNumbers = Sets.newLinkedHashSet();

        Map<String, String> shrekProperties = ShrekIdCodeUtils.getDefaultIdCodes(null);
        for (String memberNumber : memberNumbers) {
            //编码完全一致的成员无需重命名
            if (existNumbers.contains(memberNumber)) {
                continue;
            }
            String metaNumber = lowNumberMap.get(memberNumber.toLowerCase());
            if (metaNumber == null) {
                continue;
            }
            MetadataCommandInfo metadataCommand = new MetadataCommandInfo();
            metadataCommand.setMetadataType(MetadataTypes.Member);
            metadataCommand.setAction(CommandTypes.alter);
            metadataCommand.setName(metaNumber);
            metadataCommand.setOwnerUniqueName(cubeNumber + "." + dimensionNumber);
            metadataCommand.setNewName(memberNumber);


            ShrekIdCodeUtils.setTraceInfo(metadataCommand, shrekProperties);
            // Each rename is its own command. A failure is logged and the loop goes on, so only
            // successful renames are returned.
            try {
                OlapCommand olapCommand = new OlapCommand(conn, metadataCommand);
                olapCommand.executeNonQuery();

                metaNumbers.add(memberNumber);
            } catch (Exception ex) {
                log.error("olapCommand-error:", ex);
            }
        }
        return metaNumbers;
    }

    @Override
    public Map<String, Set<String>> verifyMemberFactors(
            @NotNull IModelCacheHelper modelCacheHelper, @NotNull List<Dataset> datasets,
            @NotNull String dimensionNumber, Set<String> memberNums, boolean autoUpdate,
            @NotNull ShrekConfig config) {
        // With no datasets given, every dataset of the model that uses this dimension is loaded.
        // If there are still none, null is returned, not an empty map.
        if (datasets == null || datasets.isEmpty()) {
            datasets = DatasetServiceHelper.getAllDatasets(modelCacheHelper.getModelobj().getId(), dimensionNumber);
        }
        if (datasets == null || datasets.isEmpty()) {
            return null;
        }

        OlapConnection conn = null;
        // An unknown dimension number throws before any connection is opened.
        Dimension dimension = modelCacheHelper.getDimension(dimensionNumber);
        if (dimension == null) {
            throw new KDBizException(ResManager.loadResFormat("当前体系维度不存在。", "CommonUtils_0", "epm-eb-common",
                    dimensionNumber));
        }
        // Stays null when no member codes are given. The whole-dimension branch below then
        // replaces it with the parsed result of each dataset. With codes, this list is emptied for
        // each dataset and then holds that dataset's factor lists.
        List<Map<String, Object>> members = null;
        if (memberNums != null && !memberNums.isEmpty()) {
            members = Lists.newArrayListWithExpectedSize(memberNums.size());
        }
        Map<String, Set<String>> errDatasets = Maps.newHashMapWithExpectedSize(datasets.size());
        Set<String> errMembers = null;
        Set<String> allErrMembers = new HashSet<>(16);

        for (Dataset dataset : datasets) {
            //记录当前维度各个视图下的成员编码
            Set<String> allMemNumSet = new HashSet<>(16);

            // Views are found through the dataset's business model; an empty list means the whole
            // dimension.
            Long busModelId = modelCacheHelper.getBusModelByDataSet(dataset.getId());
            //为空时取维度下的全部成员
            List<Long> viewIds = modelCacheHelper.getViewGroupViewsByBusModelAndDimNumber(busModelId, dimensionNumber);

            if (CollectionUtils.isNotEmpty(viewIds)) {
                //取并集
                for (Long view : viewIds) {
                    List<Member> allMembersByView = dimension.getAllMembers(view);
                    allMemNumSet.addAll(allMembersByView.stream().map(Member::getNumber).collect(Collectors.toSet()));
                }
            } else {
                List<Member> allMembersByView = dimension.getAllMembers();
                allMemNumSet.addAll(allMembersByView.stream().map(Member::getNumber).collect(Collectors.toSet()));
            }

            try {
                conn = ShrekOlapServiceHelper.getConnection(modelCacheHelper.getModelobj(), dataset);

                // With codes given, getFactors runs once per code with path "dimension@code" and
                // the results are appended. Otherwise a single call with the dimension path
                // replaces the list, which stays null when the result is empty.
                if (memberNums != null && !memberNums.isEmpty()) {
                    members.clear();
                    for (String _memberNum : memberNums) {
                        PropertyBag propertyBag = new PropertyBag();
                        propertyBag.set("path", dimension.getNumber() + '@' + _memberNum);
                        FunctionCommandInfo command = new FunctionCommandInfo("getFactors", propertyBag);
                        propertyBag = new OlapCommand(conn, command).executeFunction();

                        if (propertyBag != null) {
                            String propertyValue = propertyBag.get("result");
                            if (org.apache.commons.lang3.StringUtils.isNotEmpty(propertyValue)) {
                                // The result is a JSON array of maps. verifyMember reads "name",
                                // "storageType" and "factors" from each one.
                                List<Map<String, Object>> _members = (List<Map<String, Object>>) JSON.parse(propertyValue);
                                //noinspection ConstantConditions
                                if (members != null && _members != null) {
                                    members.addAll(_members);
                                }
                            }
                        }
                    }
                } else {
                    members = null;
                    PropertyBag propertyBag = new PropertyBag();
                    propertyBag.set("path", dimension.getNumber());
                    FunctionCommandInfo command = new FunctionCommandInfo("getFactors", propertyBag);
                    propertyBag = new OlapCommand(conn, command).executeFunction();

                    if (propertyBag != null) {
                        String propertyValue = propertyBag.get("result");
                        if (org.apache.commons.lang3.StringUtils.isNotEmpty(propertyValue)) {
                            members = (List<Map<String, Object>>) JSON.parse(propertyValue);
                        }
                    }
                }

                if (members != null && !members.isEmpty()) {
                    if (CollectionUtils.isNotEmpty(viewIds)) {
                        // Each view is checked on its own. Its errors are added under the dataset
                        // number and to the running set allErrMembers.
                        for (Long view : viewIds) {
                            errMembers = verifyMember(members, dimension, view, memberNums, allMemNumSet);
                            if (!errMembers.isEmpty()) {
                                Set<String> errMembersByDataSet = errDatasets.computeIfAbsent(dataset.getNumber(), k -> new HashSet<>(16));
                                errMembersByDataSet.addAll(errMembers);
                                allErrMembers.addAll(errMembers);
                            }
                        }
                    } else {
                        // With no views, 0L is passed as the view id.
                        errMembers = verifyMember(members, dimension, 0L, memberNums, allMemNumSet);
                        if (!errMembers.isEmpty()) {
                            Set<String> errMembersByDataSet = errDatasets.computeIfAbsent(dataset.getNumber(), k -> new HashSet<>(16));
                            errMembersByDataSet.addAll(errMembers);
                            allErrMembers.addAll(errMembers);
                        }
                    }
                }

                // allErrMembers accumulates across datasets, so once any dataset had errors, every
                // later dataset also runs the update for those codes. Without autoUpdate nothing
                // is written, and the finally block still closes the connection.
                if (allErrMembers.isEmpty() || !autoUpdate) {
                    continue;
                }

                // Only the Entity dimension loads cube params, which lets updateMembers choose
                // DynamicCalcAndStored. Other dimensions clear them, so no value carries over in
                // the shared config.
                if (SysDimensionEnum.Entity.getNumber().equals(dimensionNumber)) {
                    config.setCubeParams(ShrekParamUtils.getCubeParamsByCache(modelCacheHelper.getModelobj().getId()));
                } else {
                    config.setCubeParams(null);
                }

                if (CollectionUtils.isNotEmpty(viewIds)) {
                    // Each view updates the cached members that match the error codes in that
                    // view; updateMembers then narrows them to names in the cube.
                    for (Long viewId : viewIds) {
                        updateMembers(conn, ShrekOlapUtils.getCubeNumber(dataset), dimension.getNumber(),
                                dimension.getMemberByNumbers(viewId, allErrMembers), config);
                    }
                } else {
                    updateMembers(conn, ShrekOlapUtils.getCubeNumber(dataset), dimension.getNumber(),
                            dimension.getMemberByNumbers(null, allErrMembers), config);
                }
            } finally {
                ShrekOlapUtils.close(conn);
            }
        }
        //异步更新锁定规则
        DataLockService.getInstance().updateLockRuleAsync(dimensionNumber, datasets.stream().map(Dataset::getId).collect(Collectors.toList()), modelCacheHelper.getModelobj().getId());
        // Maps dataset number to its failing codes. The map is empty when every checked member
        // matched.
        return errDatasets;
    }

    /**
     * 比对cube下同名元数据的计算公式和存储类型是否正确
     *
     * @param metas        元数据集合
     * @param dimension    维度
     * @param viewId       视图id
     * @param members      待验证的成员编码，为空时验证全部
     * @param allMemNumSet 体系中存在的成员编码
     * @return 没有通过验证的维度成员
     */
    private Set<String> verifyMember(List<Map<String, Object>> metas, Dimension dimension, Long viewId, Set<String> members, Set<String> allMemNumSet) {
        // A linked set keeps failing codes in metadata order without repeats.
        Set<String> errMembers = Sets.newLinkedHashSet();
        if (allMemNumSet == null) {
            allMemNumSet = new HashSet<>(16);
        }
        // With no metadata, every member of the view and every view member counts as failing.
        if (metas == null || metas.isEmpty()) {
            List<Member> allMembers = dimension.getAllMembers(viewId);
            errMembers.addAll(allMembers.stream().map(Member::getNumber).collect(Collectors.toSet()));

            Collection<Member> viewMembers = dimension.getViewMember();
            errMembers.addAll(viewMembers.stream().map(Member::getNumber).collect(Collectors.toSet()));

            return errMembers;
        }

        // The root entry, whose name equals the system dimension number, is never checked. When
        // codes were requested, entries outside them are skipped.
        SysDimensionEnum sysDimensionEnum = SysDimensionEnum.getEnumByNumber(dimension.getNumber());
        for (Map<String, Object> meta : metas) {
            String memberNumber = (String) meta.get("name");

            if ((sysDimensionEnum != null && memberNumber.equals(sysDimensionEnum.getNumber()))
                    || (members != null && !members.contains(memberNumber))) {
                continue;
            }

            // A name not found in this view is an error only when no view of the dataset has it.
            Member member = dimension.getMember(viewId, memberNumber);

            if (member == null) {
                if (!allMemNumSet.contains(memberNumber)) {
                    errMembers.add(memberNumber);
                }
                continue;
            }
            String storageType = (String) meta.get("storageType");
            MemberSourceEnum sourceEnum = MemberSourceEnum.getByIndex(member.getSource());

            //末级成员不应为动态聚合
            if (member.isLeaf()) {
                if (org.apache.commons.lang3.StringUtils.equals(STORAGE_TYPE_CALC, storageType)
                        || org.apache.commons.lang3.StringUtils.equals(STORAGE_AND_CALC, storageType)) {
                    errMembers.add(memberNumber);
                }
                continue;
            }

            //非末级成员存储等判断
            if (StringUtils.notEquals(STORAGE_TYPE_CALC, storageType)
                    && StringUtils.notEquals(STORAGE_AND_CALC, storageType)) {
                errMembers.add(memberNumber);
            }

            List<Map<String, Object>> factors = (List<Map<String, Object>>) meta.get("factors");
            //只要是界面新增的，则跳过计算公式的处理
            if (MemberSourceEnum.ANALYZE_VIEW == sourceEnum) {
                continue;
            }
            //非末级成员计算公式对比
            if (!checkFactors(factors, dimension, viewId, member)) {
                errMembers.add(memberNumber);
            }
        }
        return errMembers;
    }

    /**
     * 对比构成是否存在差异
     *      <li>原维度成员构成+聚合方式是否与最新的匹配</li>
     * @param factors           从數據集获取的构成信息+计算规则
     * @param dimension         所属维度
     * @param viewId            视图id
     * @param member            成员
     * @return
     *      <li>true-匹配成功</li>
     *      <li>false-匹配不成功</li>
     */
    private boolean checkFactors(List<Map<String, Object>> factors, @NotNull Dimension dimension, Long viewId, @NotNull Member member) {
        // Returns true when the cube's factors agree with the cached children's aggregation. A
        // member with no children and no factors passes.
        boolean check = true;
        if (factors != null) {
            // Maps each child that is not SKIP to its operator name. A child whose aggregation
            // sign has no matching AggOprtEnum fails the check at once.
            Map<String, String> effective = new HashMap<>(member.getChildren().size());
            //将子成员的有效聚合方式加入到计算因子中
            for (Member _child: member.getChildren()) {
                AggOprtEnum oprtEnum = AggOprtEnum.getAggOprtEnumBySign(_child.getAggType());
                if (oprtEnum == null) {
                    return false;
                }
                MemberSourceEnum.getByIndex(_child.getSource());
                if (oprtEnum == null) {
                    return false;
                }

                if (oprtEnum != AggOprtEnum.SKIP) {
                    effective.put(_child.getNumber(), oprtEnum.getName());
                }
            }

            // Each listed factor must name a child found in the view, and its operator must equal
            // that child's effective operator name. A factor for a SKIP child is compared with
            // null, so it passes only if its operator is also null. Children absent from the
            // factor list are not compared.
            for (Map<String, Object> factor : factors) {
                String childNumber = (String) factor.get("name");
                String operator = (String)factor.get("operator");

                Member child = dimension.getMember(viewId, childNumber);
                if (child == null) {
                    return false;
                }

                String tmpOperator = effective.get(childNumber);
                if (!org.apache.commons.lang3.StringUtils.equals(tmpOperator, operator)) {
                    return false;
                }
            }
        } else if (member.getChildren() != null && !member.getChildren().isEmpty()) {
            for (Member _child: member.getChildren()) {
                AggOprtEnum oprtEnum = AggOprtEnum.getAggOprtEnumBySign(_child.getAggType());
                if (oprtEnum == null || oprtEnum != AggOprtEnum.SKIP) {
                    check = false;
                    return check;
                }
            }
        }
        return check;
    }

}
