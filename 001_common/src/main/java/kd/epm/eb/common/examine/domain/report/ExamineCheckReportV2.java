/*
 * Carries one examine check result for display: the rule, its status, the compared values and
 * their difference, dimension member ids, annotation details and optional child results. of()
 * fills it from a DynamicObject read through dotted property paths. It renders the dimension range
 * both as text and as an ExamineCheckRangePojo, and it parses the show-panel JSON. It also decides
 * whether the row can be drilled into, based on the status and on whether the detail entity or
 * period member is a leaf. of() never fills children; callers attach them through setChildren.
 */
package kd.epm.eb.common.examine.domain.report;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.examine.bo.ExamineCheckRangePojo;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;
import kd.epm.eb.common.examine.util.ExamineReportUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.base.JsonUtils;

/**
 * 编审检查结果
 */
public class ExamineCheckReportV2 implements Serializable {
    /**
     * Uses one SimpleDateFormat per thread, because the class is not thread-safe. Here it formats
     * only the annotation time, while examineTime stays a Date.
     */
    private static final ThreadLocal<DateFormat> DF = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
        }
    };

    /**
     * 编审检查结果ID
     */
    private String id;

    /**
     * 编审ID
     */
    private String examineId;

    /**
     * 规则号
     */
    private String examineNumber;

    /**
     * 规则名称
     */
    private String examineName;

    /**
     * 编审说明
     */
    private String examineExplain;

    /**
     * 影响操作
     */
    private String behavior;

    /**
     * 检查结果
     */
    private int result;

    /**
     * 左值
     */
    private String leftValue;

    /**
     * 右值
     */
    private String rightValue;

    /**
     * 关系符号
     */
    private String symbol;

    /**
     * 差异
     */
    private String difference;

    /**
     * 编制单位
     */
    private String entityId;

    /**
     * 预算期间
     */
    private String periodId;

    /**
     * 数据类型
     */
    private String dataTypeId;

    /**
     * 预算版本
     */
    private String versionId;

    /**
     * 科目
     */
    private String accountId;

    /**
     * 编尺范围
     */
    private String dimRange;

    /**
     * 编审时间
     */
    private Date examineTime;

    /**
     * 模型信息
     */
    private String modelId;

    /**
     * 数据集
     */
    private String dataSetId;

    /**
     * 编审人id
     */
    private String creatorId;

    /**
     * 编审人名称
     */
    private String creatorName;

    /**
     * 报表处理任务id
     */
    private String reportProcessId;

    /**
     * 模板id
     */
    private String templateId;

    /**
     * 模板名称
     */
    private String templateName;

    /**
     * 标注信息-标注ID
     */
    private String annotationId;

    /**
     * 标注信息-标注备注
     */
    private String annotationRemark;

    /**
     * Declared as a Boolean, not a boolean. of() only ever sets it to true, so a row that fails
     * the drill-down checks keeps null here, not false.
     */
    private Boolean isViewChild;

    /**
     * 标注信息-标注人
     */
    private String annotatorName;

    /**
     * 标注信息-标注人id
     */
    private String annotatorId;

    /**
     * 标注信息-标注时间
     */
    private String annotationTime;

    /**
     * 展示面板
     */
    private List<JSONObject> showPanel;

    /**
     * 编尺范围
     */
    private ExamineCheckRangePojo examineCheckRangePojo;

    /**
     * 子编尺检查结果
     */
    private List<ExamineCheckReportV2> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExamineId() {
        return examineId;
    }

    public void setExamineId(String examineId) {
        this.examineId = examineId;
    }

    public String getExamineNumber() {
        return examineNumber;
    }

    public void setExamineNumber(String examineNumber) {
        this.examineNumber = examineNumber;
    }

    public String getExamineName() {
        return examineName;
    }

    public void setExamineName(String examineName) {
        this.examineName = examineName;
    }

    public String getExamineExplain() {
        return examineExplain;
    }

    public void setExamineExplain(String examineExplain) {
        this.examineExplain = examineExplain;
    }

    public String getBehavior() {
        return behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    /**
     * Holds the raw int from the status column. of() compares this same value against
     * ExamineCheckResultEnum indexes to decide drill-down.
     */
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getLeftValue() {
        return leftValue;
    }

    public void setLeftValue(String leftValue) {
        this.leftValue = leftValue;
    }

    public String getRightValue() {
        return rightValue;
    }

    public void setRightValue(String rightValue) {
        this.rightValue = rightValue;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getDifference() {
        return difference;
    }

    public void setDifference(String difference) {
        this.difference = difference;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public String getDataTypeId() {
        return dataTypeId;
    }

    public void setDataTypeId(String dataTypeId) {
        this.dataTypeId = dataTypeId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getDimRange() {
        return dimRange;
    }

    public void setDimRange(String dimRange) {
        this.dimRange = dimRange;
    }

    public Date getExamineTime() {
        return examineTime;
    }

    public void setExamineTime(Date examineTime) {
        this.examineTime = examineTime;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getReportProcessId() {
        return reportProcessId;
    }

    public void setReportProcessId(String reportProcessId) {
        this.reportProcessId = reportProcessId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getAnnotationId() {
        return annotationId;
    }

    public void setAnnotationId(String annotationId) {
        this.annotationId = annotationId;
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

    public String getAnnotatorId() {
        return annotatorId;
    }

    public void setAnnotatorId(String annotatorId) {
        this.annotatorId = annotatorId;
    }

    public String getAnnotationTime() {
        return annotationTime;
    }

    public void setAnnotationTime(String annotationTime) {
        this.annotationTime = annotationTime;
    }

    public List<JSONObject> getShowPanel() {
        return showPanel;
    }

    public void setShowPanel(List<JSONObject> showPanel) {
        this.showPanel = showPanel;
    }

    public ExamineCheckRangePojo getExamineCheckRangePojo() {
        return examineCheckRangePojo;
    }

    /**
     * Because of these accessor names, bean-style JSON mappers see this property as viewChild, not
     * isViewChild.
     */
    public Boolean getViewChild() {
        return isViewChild;
    }

    public void setViewChild(Boolean viewChild) {
        isViewChild = viewChild;
    }

    /**
     * Returns this so calls can be chained, unlike every other setter in the class.
     */
    public ExamineCheckReportV2 setExamineCheckRangePojo(ExamineCheckRangePojo examineCheckRangePojo) {
        this.examineCheckRangePojo = examineCheckRangePojo;
        return this;
    }

    /**
     * Stays null unless a caller sets it, because of() never builds child results.
     */
    public List<ExamineCheckReportV2> getChildren() {
        return children;
    }

    public void setChildren(List<ExamineCheckReportV2> children) {
        this.children = children;
    }

    /**
     * Requires every dotted property read below to exist on doj, including model.id, which selects
     * the model cache that all member lookups use.
     */
    public static ExamineCheckReportV2 of(DynamicObject doj) {
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(doj.getLong("model.id"));
        ExamineCheckReportV2 examineCheckReport = new ExamineCheckReportV2();
        examineCheckReport.setId(doj.getString("id"));
        examineCheckReport.setExamineName(doj.getString("examine.name"));
        examineCheckReport.setExamineNumber(doj.getString("examine.number"));
        examineCheckReport.setExamineId(doj.getString("examine.id"));
        examineCheckReport.setExamineExplain(doj.getString("examine.explain"));
        examineCheckReport.setBehavior(doj.getString("examine.checkinfluence"));
        examineCheckReport.setResult(doj.getInt("status"));
        examineCheckReport.setLeftValue(doj.getString("leftvalue"));
        examineCheckReport.setRightValue(doj.getString("rightvalue"));
        examineCheckReport.setSymbol(doj.getString("symbol"));
        examineCheckReport.setDifference(doj.getString("difference"));
        examineCheckReport.setEntityId(doj.getString("entity.id"));
        examineCheckReport.setPeriodId(doj.getString("period.id"));
        examineCheckReport.setDataTypeId(doj.getString("datatype.id"));
        examineCheckReport.setAccountId(doj.getString("account.id"));
        examineCheckReport.setVersionId(doj.getString("version.id"));
        // The dimension range is parsed once, and the map is used twice: for the text form here
        // and for the structured range pojo at the end.
        Map<String, String> dimensionAndMemberNumberMap = ExamineReportUtils.getDimensionAndMemberNumberMap(doj.getString("dimrange"));
        examineCheckReport.setDimRange(ExamineReportUtils.getDimRangeString(dimensionAndMemberNumberMap,
                modelCacheHelper));
        examineCheckReport.setExamineTime(doj.getDate("examinetime"));
        examineCheckReport.setModelId(doj.getString("model.id"));
        examineCheckReport.setCreatorId(doj.getString("creater.id"));
        examineCheckReport.setCreatorName(doj.getString("creater.name"));
        examineCheckReport.setReportProcessId(doj.getString("reportprocess.id"));
        examineCheckReport.setTemplateId(doj.getString("template.id"));
        examineCheckReport.setTemplateName(doj.getString("template.name"));
        examineCheckReport.setAnnotationId(doj.getString("annotation.id"));
        examineCheckReport.setAnnotationRemark(doj.getString("annotation.remark"));
        examineCheckReport.setAnnotatorName(doj.getString("annotation.modifier.name"));
        Date annotationDate = doj.getDate("annotation.modifydate");
        // A missing annotation date gives a null annotation time, not an exception.
        examineCheckReport.setAnnotationTime(annotationDate == null ? null : DF.get().format(annotationDate));
        examineCheckReport.setAnnotatorId(doj.getString("annotation.modifier.id"));
        // The raw dataset id string is kept both for the report and for the business model lookup
        // below.
        String dbDatasetId = doj.getString("dataset.id");
        examineCheckReport.setDataSetId(dbDatasetId);
        // The showpanel column holds a JSON array, which fastjson parses into a list of
        // JSONObject.
        examineCheckReport.setShowPanel(JSONObject.parseArray(doj.getString("showpanel"), JSONObject.class));


        // dimview is JSON that maps a dimension number to a view id. If it gives a non-zero view
        // for the entity dimension, the detail entity is first looked up inside that view.
        String dimview = doj.getString("dimview");
        Member detailentity = null;
        if (StringUtils.isNotEmpty(dimview)) {
            Map<String, Long> dimViewMap = JsonUtils.readValue(dimview, new TypeReference<Map<String, Long>>() {});
            Long entityView = dimViewMap.get(SysDimensionEnum.Entity.getNumber());
            // A zero view id counts as no view. For example, if the entity dimension maps to 0,
            // this branch is skipped and the any-view fallback below runs.
            if (entityView != null && entityView != 0) {
                // A null result here, such as when the member is not in that view, also falls
                // through to the fallback below.
                detailentity = modelCacheHelper.getMember(SysDimensionEnum.Entity.getNumber(), entityView, doj.getLong("detailentity.id"));
            }
        }
        Long busModelId = null;
        // A blank dataset id leaves busModelId null. A non-blank value that is not a number makes
        // Long.valueOf throw NumberFormatException.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(dbDatasetId)) {
            busModelId = modelCacheHelper.getBusModelByDataSet(Long.valueOf(dbDatasetId));
        }
        // The fallback searches every view. If the dataset resolves to a business model, the
        // search is limited to that business model; otherwise it covers the whole model.
        if (detailentity == null) {
            if (busModelId != null) {
                detailentity = modelCacheHelper.getMemberByAnyView(busModelId, SysDimensionEnum.Entity.getNumber(),
                        doj.getLong("detailentity.id"));
            } else {
                detailentity = modelCacheHelper.getMemberByAnyView(SysDimensionEnum.Entity.getNumber(),
                        doj.getLong("detailentity.id"));
            }
        }
        // The period member is always looked up in any view, with no dataset or dimview scoping.
        Member detailperiod = modelCacheHelper.getMemberByAnyView(SysDimensionEnum.BudgetPeriod.getNumber(),
                doj.getLong("detailperiod.id"));
        // Drill-down is offered only for the NoPassCanAnnotation and Annotation statuses. It is
        // offered when the entity or the period member is a non-leaf. The entity is checked first.
        // For example, a leaf entity with a non-leaf period still sets the flag to true. Any other
        // status leaves the flag null.
        if (ExamineCheckResultEnum.NoPassCanAnnotation.getIndex() == doj.getInt("status")
                || ExamineCheckResultEnum.Annotation.getIndex() == doj.getInt("status")) {
            if (detailentity != null && !detailentity.isLeaf()) {
                examineCheckReport.setViewChild(true);
            } else if (detailperiod != null && !detailperiod.isLeaf()) {
                examineCheckReport.setViewChild(true);
            }
        }


        // Builds the structured range from the same parsed map, so the text and the pojo always
        // describe one range.
        examineCheckReport.setExamineCheckRangePojo(ExamineReportUtils.getExamineCheckRangePojo(dimensionAndMemberNumberMap,
                modelCacheHelper));
        return examineCheckReport;
    }
}
