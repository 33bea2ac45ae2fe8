/*
 * Turns a stored range into an ordered map first. That map is the input to both other methods:
 * getDimRangeString builds display text and getExamineCheckRangePojo builds the range object. Both
 * resolve each dimension and member code through the model cache they are given, so the caller has
 * to supply a cache for the same model as the range.
 */
package kd.epm.eb.common.examine.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.examine.bo.ExamineCheckRangePojo;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 编审报告的范围工具：检查结果与标注存的编审范围（dimrange）是 JSON 对象 {维度编码: 成员编码}，
 * 这里把它解析为有序的映射，再借模型缓存转为展示文本和范围对象。
 */
public class ExamineReportUtils {

    private ExamineReportUtils() {
    }

    /**
     * 解析编审范围为 维度编码 -> 成员编码（保持 JSON 中的顺序）；空文本得空映射。
     */
    public static Map<String, String> getDimensionAndMemberNumberMap(String dimRange) {
        Map<String, String> result = new LinkedHashMap<>(16);
        if (StringUtils.isEmpty(dimRange)) {
            return result;
        }
        // Feature.OrderedField makes the parsed object keep the key order of the text, which the
        // LinkedHashMap result and everything built from it depend on.
        JSONObject json = JSON.parseObject(dimRange, com.alibaba.fastjson.parser.Feature.OrderedField);
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            // Non-text values become their toString, e.g. {"Entity":1001} gives "1001". A JSON
            // null stays a null member code.
            result.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        return result;
    }

    /**
     * 展示文本 "维度名称:成员名称;..."：名称取自模型缓存（任一视图），维度或成员不在模型中时用其编码。
     */
    public static String getDimRangeString(Map<String, String> dimensionAndMemberNumberMap, IModelCacheHelper modelCacheHelper) {
        // Sized to the number of dimensions, since each entry gives exactly one part.
        List<String> parts = new ArrayList<>(dimensionAndMemberNumberMap.size());
        for (Map.Entry<String, String> entry : dimensionAndMemberNumberMap.entrySet()) {
            Dimension dimension = modelCacheHelper.getDimension(entry.getKey());
            // The member is looked up by dimension code and member code across views, so no view
            // id is needed.
            Member member = modelCacheHelper.getMemberByAnyView(entry.getKey(), entry.getValue());
            String dimName = dimension == null ? entry.getKey() : dimension.getName();
            String memberName = member == null ? entry.getValue() : member.getName();
            parts.add(dimName + ":" + memberName);
        }
        // E.g. if the cache knows neither code, {"Entity":"E01","Account":"A1"} gives
        // "Entity:E01;Account:A1". An empty map gives an empty string.
        return String.join(";", parts);
    }

    /**
     * 范围对象：每个维度的成员编码，以及在模型中找到的成员 id。
     */
    public static ExamineCheckRangePojo getExamineCheckRangePojo(Map<String, String> dimensionAndMemberNumberMap, IModelCacheHelper modelCacheHelper) {
        ExamineCheckRangePojo pojo = new ExamineCheckRangePojo();
        for (Map.Entry<String, String> entry : dimensionAndMemberNumberMap.entrySet()) {
            pojo.getMemberNumbers().put(entry.getKey(), entry.getValue());
            Member member = modelCacheHelper.getMemberByAnyView(entry.getKey(), entry.getValue());
            // A member the cache cannot find keeps its code but gets no id, so memberIds can hold
            // fewer entries than memberNumbers.
            if (member != null) {
                pojo.getMemberIds().put(entry.getKey(), member.getId());
            }
        }
        return pojo;
    }
}
