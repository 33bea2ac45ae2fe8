/*
 * Answers two questions about the metric dimension: whether a data type text counts as numeric,
 * and which metric members of a model take part in aggregation. The member list is read from the
 * model cache, which is created on demand for that model.
 */
package kd.epm.eb.common.utils;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;

/**
 * 度量（指标）成员工具。
 */
public class MetricUtils {

    /**
     * 度量的数据类型是否为数值（金额、非金额、比率）。未设数据类型的度量按金额处理，视为数值。
     */
    public static boolean isNumeric(String datatype) {
        if (StringUtils.isEmpty(datatype)) {
            return true;
        }
        return MetricDataTypeEnum.isNumber(datatype);
    }

    /**
     * 模型度量维度下参与聚合的成员编码；模型没有度量维度时为空集合。
     */
    public static Set<String> getMetricNumberHasAgg(Long modelId) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension metric = modelCache.getDimension(SysDimensionEnum.Metric.getNumber());
        if (metric == null) {
            return Collections.emptySet();
        }
        // Every member the dimension holds is checked. Numbers are gathered in a set, so a number
        // shared by two members appears once.
        return metric.getAllMembers().stream().filter(Member::hasAgg).map(Member::getNumber).collect(Collectors.toSet());
    }
}
