/*
 * Reads dimension records of the epm_dimension entity and helps with their members. It builds
 * placeholder root and "None" members from a dimension's numbers and tests whether a dimension
 * uses a user-defined member tree. It loads a model's dimensions in dseq order as objects or maps,
 * either from the business-data cache or by query. It also collects the dimension numbers of a
 * dataset. Finally, it recomputes the isleaf flag of given members from whether any tree row names
 * them as parent. Query paths close their DataSet in a finally block that keeps the first
 * exception and attaches any close failure as suppressed.
 */
package kd.epm.eb.common.utils;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.BizModel;
import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.model.Member;

import org.jetbrains.annotations.NotNull;

/**
 * 维度（epm_dimension）帮助类
 */
public class BgDimensionServiceHelper {

    /**
     * The same column list the queries below spell out inline.
     */
    public static final String FIELDS = "id, name, number, shortnumber, dseq, fieldmapped, model.id, membermodel";
    public static final String FIELDS_NOMODEL = "id, name, number, shortnumber, dseq, fieldmapped, membermodel, issysdimension, version";

    /**
     * The placeholder root uses the dimension number as both number and name and has a null first
     * argument. Null comes back when the dimension or its number is missing.
     */
    public static Member getRootMember(Dimension dimension) {
        if (dimension != null && !StringUtils.isEmpty(dimension.getNumber())) {
            Member member = new Member(null, dimension.getNumber(), dimension.getNumber());
            member.setDimension(dimension);
            return member;
        } else {
            return null;
        }
    }

    /**
     * Example: short number "XX" gives number and name "XXNone". Null comes back when the
     * dimension or its short number is missing.
     */
    public static Member getNoneMember(Dimension dimension) {
        if (dimension != null && !StringUtils.isEmpty(dimension.getShortNumber())) {
            Member member = new Member(null, dimension.getShortNumber() + "None", dimension.getShortNumber() + "None");
            member.setDimension(dimension);
            return member;
        } else {
            return null;
        }
    }

    /**
     * All three must hold: a dimension is given, it has a mapped field, and its member model is
     * one of the two user-defined tree entities.
     */
    public static boolean hasUserDefinedDimension(Dimension dimension) {
        return dimension != null && StringUtils.isNotEmpty(dimension.getFieldMapped()) && hasUserDefinedDimension(dimension.getMemberModel());
    }

    /**
     * The cache dimension variant additionally rejects preset dimensions.
     */
    public static boolean hasUserDefinedDimension(kd.epm.eb.common.cache.impl.Dimension dimension) {
        return dimension != null && !dimension.isPreset() && StringUtils.isNotEmpty(dimension.getFieldMapped()) && hasUserDefinedDimension(dimension.getMemberModel());
    }

    public static boolean hasUserDefinedDimension(String memberModel) {
        return "epm_userdefinedmembertree".equals(memberModel) || "bcm_userdefinedmembertree".equals(memberModel);
    }

    /**
     * The map form checks only the "membermodel" entry and accepts only
     * "epm_userdefinedmembertree", not the bcm tree.
     */
    public static boolean hasUserDefinedDimension(Map<String, Object> dimension) {
        if (dimension != null && !dimension.isEmpty()) {
            Object memberModel = dimension.get("membermodel");
            if (memberModel != null && "epm_userdefinedmembertree".equals(memberModel)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Filters on model and dimension number, which together pick one dimension, and reads one row
     * through queryOne.
     */
    public static Dimension getDimension(Long modelId, String dimNumber) {
        if (modelId != null && !StringUtils.isEmpty(dimNumber)) {
            QFBuilder builder = new QFBuilder();
            builder.add(new QFilter("model", "=", modelId));
            builder.add(new QFilter("number", "=", dimNumber));
            DynamicObject object = QueryServiceHelper.queryOne("epm_dimension", "id, name, number, shortnumber, dseq, fieldmapped, model.id, membermodel", builder.toArrays());
            return Dimension.loadFromDynamicobject(object);
        } else {
            return null;
        }
    }

    public static Map<String, Object> queryDimension(Long modelId, String dimNumber) {
        Map<String, Object> dimension = null;
        if (modelId != null && !StringUtils.isEmpty(dimNumber)) {
            QFBuilder builder = new QFBuilder();
            builder.add(new QFilter("model", "=", modelId));
            builder.add(new QFilter("number", "=", dimNumber));
            // Asks for at most one row with no ordering. Null comes back when the model id is null
            // or the number is empty.
            DataSet ds = QueryServiceHelper.queryDataSet("queryDimension", "epm_dimension", "id, name, number, shortnumber, dseq, fieldmapped, model.id, membermodel", builder.toArrays(), (String) null, 1);
            // Holds the body's exception so a failure in close is attached as suppressed instead
            // of replacing it.
            Throwable e = null;

            try {
                dimension = CommonServiceHelper.transDataMap(ds);
            } catch (Throwable e1) {
                e = e1;
                throw e1;
            } finally {
                if (ds != null) {
                    if (e != null) {
                        try {
                            ds.close();
                        } catch (Throwable e1) {
                            e.addSuppressed(e1);
                        }
                    } else {
                        ds.close();
                    }
                }
            }

            return dimension;
        } else {
            return dimension;
        }
    }

    public static List<Dimension> getDimensionByModel(Long modelId) {
        return getDimensionByModel(modelId, (String) null, false);
    }

    public static List<Dimension> getDimensionByModel(BizModel bizModel, boolean loadFromCache) {
        return getDimensionByModel(bizModel.getId(), bizModel.getReportType(), loadFromCache);
    }

    /**
     * A null model id gives an empty list. Each loaded dimension gets the model id set, on both
     * the cache path and the query path.
     */
    public static List<Dimension> getDimensionByModel(Long modelId, String reportType, boolean loadFromCache) {
        List<Dimension> dimensions = new ArrayList();
        if (modelId == null) {
            return dimensions;
        } else {
            String dimEntityNumber = "epm_dimension";
            // Without a report type, it is read from the cached epm_model record; a missing record
            // leaves it empty.
            if (StringUtils.isEmpty(reportType)) {
                DynamicObject modelObj = BusinessDataServiceHelper.loadSingleFromCache(modelId, "epm_model", "id, reporttype");
                if (modelObj == null) {
                    modelObj = BusinessDataServiceHelper.loadSingleFromCache(modelId, "epm_model", "id, reporttype");
                }

                if (modelObj != null) {
                    reportType = modelObj.getString("reporttype");
                }
            }

            if (ApplicationTypeEnum.BGMD.getIndex().equals(reportType)) {
                dimEntityNumber = "epm_dimension";
            }

            QFBuilder builder = new QFBuilder();
            builder.add(new QFilter("model", "=", modelId));
            // The cache returns a map keyed by id with no guaranteed order, so the list is sorted
            // by sequence afterwards.
            if (loadFromCache) {
                Map<Object, DynamicObject> dims = BusinessDataServiceHelper.loadFromCache(dimEntityNumber, builder.toArrays());
                if (dims != null) {
                    dims.values().forEach((dim) -> {
                        Dimension dimension = Dimension.loadFromDynamicobject(dim);
                        dimension.setModelId(modelId);
                        dimensions.add(dimension);
                    });
                }

                dimensions.sort(Comparator.comparingInt(Dimension::getSeq));
            } else {
                // This path gets its order from the query's "dseq" sort instead.
                DataSet ds = QueryServiceHelper.queryDataSet("queryDimension", dimEntityNumber, "id, name, number, shortnumber, dseq, fieldmapped, model.id, membermodel", builder.toArrays(), "dseq");
                Throwable e = null;

                try {

                    List<Map<String, Object>> rst = CommonServiceHelper.transDataSet(ds);
                    rst.forEach((dim) -> {
                        Dimension dimension = Dimension.loadFromMap(dim);
                        dimension.setModelId(modelId);
                        dimensions.add(dimension);
                    });
                } catch (Throwable e1) {
                    e = e1;
                    throw e1;
                } finally {
                    if (ds != null) {
                        if (e != null) {
                            try {
                                ds.close();
                            } catch (Throwable e1) {
                                e.addSuppressed(e1);
                            }
                        } else {
                            ds.close();
                        }
                    }

                }
            }

            return dimensions;
        }
    }

    /**
     * One query covers all models, ordered by model then dseq, so each per-model list keeps dseq
     * order. Models without dimensions get no entry, and a null or empty id set gives an empty
     * map.
     */
    public static Map<Long, List<Dimension>> getDimensionByModels(Set<Long> modelIds) {
        Map<Long, List<Dimension>> dimensionMap = new HashMap();
        if (modelIds != null && !modelIds.isEmpty()) {
            QFBuilder builder = new QFBuilder();
            builder.add(new QFilter("model", "in", modelIds));
            DynamicObjectCollection dimensionObjs = QueryServiceHelper.query("epm_dimension", "id, name, number, shortnumber, dseq, fieldmapped, model.id, membermodel", builder.toArrays(), "model, dseq");
            dimensionObjs.forEach((dimensionObj) -> {
                Dimension dimension = Dimension.loadFromDynamicobject(dimensionObj);
                dimension.setModelId(dimensionObj.getLong("model.id"));
                // Groups rows by the model id read from "model.id", creating each list on first
                // sight.
                List<Dimension> dimensions = (List) dimensionMap.get(dimension.getModelId());
                if (dimensions == null) {
                    dimensions = new ArrayList();
                    dimensionMap.put(dimension.getModelId(), dimensions);
                }

                ((List) dimensions).add(dimension);
            });
            return dimensionMap;
        } else {
            return dimensionMap;
        }
    }

    /**
     * A null or zero model id gives an empty list; otherwise one map per dimension in dseq order.
     */
    public static Collection<Map<String, Object>> queryDimensions(Long modelId) {
        Collection<Map<String, Object>> dimensions = new ArrayList();
        if (modelId != null && modelId != 0L) {
            QFilter filter = new QFilter("model", "=", modelId);
            DataSet ds = QueryServiceHelper.queryDataSet("queryDimension", "epm_dimension", "id, name, number, shortnumber, dseq, fieldmapped, model.id, membermodel", filter.toArray(), "dseq");
            Throwable e = null;

            try {
                dimensions = CommonServiceHelper.transDataSet(ds);
            } catch (Throwable e1) {
                e = e1;
                throw e1;
            } finally {
                if (ds != null) {
                    if (e != null) {
                        try {
                            ds.close();
                        } catch (Throwable e1) {
                            e.addSuppressed(e1);
                        }
                    } else {
                        ds.close();
                    }
                }
            }

            return dimensions;
        } else {
            return dimensions;
        }
    }

    /**
     * A null or zero id gives an empty set. Otherwise the set holds the Account dimension plus
     * each entry's dimension number, with a repeated Account collapsing into one.
     */
    public static Set<String> getDataSetDims(Long dataSetID) {
        Set<String> datasetDims = new HashSet();
        if (dataSetID != null && dataSetID != 0L) {
            // Account is added before the query, so a dataset with no entries, or an unknown id,
            // still yields just Account.
            datasetDims.add(SysDimensionEnum.Account.getNumber());
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("eb_dataset", "entryentity.datasetdim.number", new QFilter[]{new QFilter("id", "=", dataSetID)});
            dynamicObjects.forEach((e) -> {
                datasetDims.add(e.getString("entryentity.datasetdim.number"));
            });
            return datasetDims;
        } else {
            return datasetDims;
        }
    }

    /**
     * A null or empty id array does nothing. Each loaded member gets isleaf 0 if some row in the
     * tree table has it as parent within this model and dimension, and 1 otherwise, and all are
     * saved in one update.
     */
    public static void updateIsLeafByParentId(Long[] memberIds, @NotNull Long modelId,
                                              @NotNull Long dimensionId, @NotNull String entityNumber) {
        if (memberIds != null && memberIds.length != 0) {
            // The tree table defaults to the user-defined one. A system dimension matched by its
            // member tree entity uses its own table, and eb_viewmember uses its entity's table
            // alias.
            String table = "t_eb_structofdefined";
            SysDimensionEnum sde = SysDimensionEnum.getEnumByMemberTreemodel(entityNumber);
            if (sde != null) {
                table = sde.getMemberTreetable();
            } else if ("eb_viewmember".equals(entityNumber)) {
                table = BusinessDataServiceHelper.newDynamicObject(entityNumber).getDynamicObjectType().getAlias();
            }
            SqlBuilder sql;
            sql = new SqlBuilder();
            // Distinct parent ids among the given ids are exactly the members that still have at
            // least one child in this model and dimension.
            sql.append("select distinct fparentid from ").append(table)
                    .append(" where fmodelid = ? ", new Object[]{modelId});
            sql.append(" and fdimensionid = ?", new Object[]{dimensionId});
            sql.append(" and ").appendIn("fparentid", memberIds);
            Set<Long> hasChildren = Sets.newHashSetWithExpectedSize(memberIds.length);
            DataSet ds = DB.queryDataSet("queryParentSize", BgBaseConstant.epm, sql);
            Throwable e = null;

            try {
                if (ds != null) {
                    for (Row row : ds) {
                        hasChildren.add(row.getLong(0));
                    }
                }
            } catch (Throwable e1) {
                e = e1;
                throw e1;
            } finally {
                if (ds != null) {
                    if (e != null) {
                        try {
                            ds.close();
                        } catch (Throwable e1) {
                            e.addSuppressed(e1);
                        }
                    } else {
                        ds.close();
                    }
                }

            }

            // Ids with no matching record are not loaded and are left alone. Example: ids 10 and
            // 11 with a child row under 10 give 10 isleaf 0 and 11 isleaf 1.
            DynamicObject[] loads = BusinessDataServiceHelper.load(entityNumber, "id, isleaf", new QFilter[]{new QFilter("id", "in", memberIds)});

            for (DynamicObject load : loads) {
                if (hasChildren.contains(load.getLong("id"))) {
                    load.set("isleaf", 0);
                } else {
                    load.set("isleaf", 1);
                }
            }

            SaveServiceHelper.update(loads);
        }
    }
}
