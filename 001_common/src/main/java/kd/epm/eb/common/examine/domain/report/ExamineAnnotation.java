/*
 * Holds one annotation on an examine result as display-ready strings, and of() builds it from a
 * DynamicObject. of() first resolves the model cache from model.id, because the cache is needed to
 * turn the stored dimension range into readable text. It then copies the remark and the modifier
 * name, and formats the modify date as text.
 */
package kd.epm.eb.common.examine.domain.report;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.examine.util.ExamineReportUtils;

public class ExamineAnnotation {
    /**
     * Gives each thread its own SimpleDateFormat, because that class keeps mutable parsing state
     * and is not thread-safe. initialValue creates the instance on the thread's first DF.get().
     * The pattern uses 24-hour time with seconds.
     */
    private static final ThreadLocal<DateFormat> DF = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
        }
    };

    /**
     * 编审结果标注ID
     */
    private String id;

    /**
     * 编审范围
     */
    private String dimRange;

    /**
     * 标注备注
     */
    private String annotationRemark;

    /**
     * 标注人
     */
    private String annotatorName;

    /**
     * 标注时间
     */
    private String annotationTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDimRange() {
        return dimRange;
    }

    public void setDimRange(String dimRange) {
        this.dimRange = dimRange;
    }

    public String getAnnotationRemark() {
        return annotationRemark;
    }

    public void setAnnotationRemark(String annotationRemark) {
        this.annotationRemark = annotationRemark;
    }

    public String getAnnotatorName() {
        return annotatorName;
    }

    public void setAnnotatorName(String annotatorName) {
        this.annotatorName = annotatorName;
    }

    public String getAnnotationTime() {
        return annotationTime;
    }

    public void setAnnotationTime(String annotationTime) {
        this.annotationTime = annotationTime;
    }

    /**
     * Requires doj to carry the model.id, id, dimrange, remark, modifier.name and modifydate
     * properties. getLong("model.id") must name a model that ModelCacheContext can open or create.
     */
    public static ExamineAnnotation of(DynamicObject doj) {
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(doj.getLong("model.id"));

        ExamineAnnotation examineAnnotation = new ExamineAnnotation();
        examineAnnotation.setId(doj.getString("id"));
        // The raw dimrange string is parsed into a map from dimension to member number. That map
        // is then rendered as text using the model cache.
        Map<String, String> dimensionAndMemberNumberMap = ExamineReportUtils.getDimensionAndMemberNumberMap(doj.getString("dimrange"));
        examineAnnotation.setDimRange(ExamineReportUtils.getDimRangeString(dimensionAndMemberNumberMap,
                modelCacheHelper));
        examineAnnotation.setAnnotationRemark(doj.getString("remark"));
        examineAnnotation.setAnnotatorName(doj.getString("modifier.name"));
        Date annotationDate = doj.getDate("modifydate");
        // A missing modify date leaves the time null rather than throwing.
        examineAnnotation.setAnnotationTime(annotationDate == null ? null : DF.get().format(annotationDate));
        return examineAnnotation;
    }
}
