/*
 * Represents one report-process record identified by template, entity, period, data type and
 * version, and holds the SQL text and parameter arrays that write it to and read it from
 * t_eb_reportprocess. Instances come from constructors that either generate a new global id or
 * take every persisted column, or from factory methods that read a DynamicObject or a dataset Row.
 * The static SQL builders and the instance parameter methods work in pairs: getInsertSql with
 * getInsertParams, getAddSql with getAddParams, and getUpdateSql with getUpdateParams, so each
 * parameter array must follow its column list. addOtherMessage then fills display names for submit
 * user, submit entity and approval bill, using one query per kind. Equality and hashing use only
 * the five key fields, so records with different ids but the same combination are equal.
 */
package kd.epm.eb.common.reportprocess.entity.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.cache.utils.ObjectCache;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.reportprocess.entity.dto.ReportProcessQuote;
import kd.epm.eb.common.utils.GlobalIdUtil;

/**
 * Serializable with a fixed serialVersionUID and no transient fields, so processQuote is
 * serialized along with the rest, and a process holding a non-serializable ReportProcessQuote
 * cannot be serialized.
 */
public class ReportProcess implements Serializable, Cloneable {


    private static final long serialVersionUID = 1L;

    //联合主键
    private String hashKey;

    /**
     * The 0 defaults on the Long fields apply only where no constructor assigns a value, for
     * example entityViewId in the persisted-row constructor and the submit and audit fields in the
     * new-process constructors.
     */
    private Long id = 0L;

    private Long modelId = 0L;

    /**
     * Kept only in memory: no column list or parameter array includes it, and the persisted-row
     * constructor leaves it at 0.
     */
    private Long entityViewId = 0L;

    /**
     * Status number held as a string and empty until set; isReadOnly compares it with
     * BgTaskStateEnum.READONLY, and the update and delete SQL filter rows on literal status
     * values.
     */
    private String status = "";

    private Long periodId = 0L;

    private Long dataTypeId = 0L;

    private Long versionId = 0L;

    private Long entityId = 0L;

    private String entityNumber;

    private String entityName;

    private Long templateId = 0L;

    private String templateNumber;

    private String templateName;

    /**
     * Set from template.isReadOnly by the DynamicObject factory; isReadOnly() also reports true
     * for a read-only status even when this flag is false.
     */
    private boolean isReadOnly;

    private Long creater = 0L;

    private Date createDate;

    private Long modifier = 0L;

    private String modifierName;

    private Date modifyDate;

    //提交人
    private Long submitUser = 0L;

    //提交人
    private String submitUserName;

    //提交日期
    private Date submitDate;

    //提交组织
    private Long submitEntity = 0L;

    //提交组织
    private String submitEntityName;

    //审批单
    private Long approveBillId = 0L;

    //审批单
    private String billno;


    /**
     * 引用对象
     */
    private ReportProcessQuote processQuote;
    /**
     * Columns selected by getSelectAllFieldSql; the Row factory reads these same sixteen columns
     * by name, so their order here does not affect it.
     */
    public static final String TABLE_FIELD_KEYS = "fid, fentity, fversion, fdatatype, fperiod, ftemplate, fstatus, fmodel, " +
            "fcreater, fcreatedate,fmodifier,fmodifydate," +
            "fsubmitentity, fsubmitdate, fsubmituser, fapprovebill";

    /**
     * Fifteen columns. getInsertSql emits one placeholder per comma-separated entry, and
     * getInsertParams fills a 15-slot array in this exact order, so adding a column means changing
     * all three together.
     */
    public static final String INSERT_FIELD_KEYS = "fid, fentity, fversion, fdatatype, fperiod, ftemplate, fmodel, " +
            "fcreater, fcreatedate, fstatus, fsubmitentity, fsubmitdate, fsubmituser,fapprovebill,fupdatestatustime";


    /**
     * Sixteen columns. The missing space after fmodel is harmless because only the commas separate
     * entries. getAddParams sizes its array from this list and fills it by position; unlike the
     * insert list, this one carries the modifier fields but not fupdatestatustime.
     */
    public static final String ADD_FIELD_KEYS = "fid, fentity, fversion, fdatatype, fperiod, ftemplate, fmodel," +
            "fmodifier, fmodifydate, fcreater, fcreatedate, fstatus, fsubmitentity, fsubmitdate, fsubmituser,fapprovebill";

    /**
     * Entity property names for the same sixteen values as TABLE_FIELD_KEYS;
     * createProcessFromDynamicObjectV2 reads reference properties by these plain names, without
     * the '.id' suffix used by createProcessFromDataSetRow.
     */
    public static final String BASEDATA_FIELD_KEYS = "id,template, entity, version," +
            "datatype, period, status, model," +
            "submitdate, submituser,submitentity," +
            "creater, createdate,modifier,modifydate," +
            "approvebill";
    public ReportProcessQuote getProcessQuote() {
        return processQuote;
    }

    public void setProcessQuote(ReportProcessQuote processQuote) {
        this.processQuote = processQuote;
    }

    public Long getEntityViewId()
    {
        return entityViewId;
    }

    public void setEntityViewId(Long entityViewId)
    {
        this.entityViewId = entityViewId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Long getDataTypeId() {
        return dataTypeId;
    }

    public void setDataTypeId(Long dataTypeId) {
        this.dataTypeId = dataTypeId;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getTemplateNumber() {
        return templateNumber;
    }

    public void setTemplateNumber(String templateNumber) {
        this.templateNumber = templateNumber;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public boolean isReadOnly() {
        // True when the flag copied from the template is on or the status equals the read-only
        // state number, so setReadOnly(false) cannot clear a read-only state that comes from the
        // status.
        return isReadOnly || BgTaskStateEnum.READONLY.getNumber().equals(status);
    }

    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getCreater() {
        return creater;
    }

    public void setCreater(Long creater) {
        this.creater = creater;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Long getModifier() {
        return modifier;
    }

    public void setModifier(Long modifier) {
        this.modifier = modifier;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public Long getSubmitUser() {
        return submitUser;
    }

    public void setSubmitUser(Long submitUser) {
        this.submitUser = submitUser;
    }

    public String getSubmitUserName() {
        return submitUserName;
    }

    public void setSubmitUserName(String submitUserName) {
        this.submitUserName = submitUserName;
    }

    public Date getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(Date submitDate) {
        this.submitDate = submitDate;
    }

    public Long getSubmitEntity() {
        return submitEntity;
    }

    public void setSubmitEntity(Long submitEntity) {
        this.submitEntity = submitEntity;
    }

    public String getSubmitEntityName() {
        return submitEntityName;
    }

    public void setSubmitEntityName(String submitEntityName) {
        this.submitEntityName = submitEntityName;
    }

    public Long getApproveBillId() {
        return approveBillId;
    }

    public void setApproveBillId(Long approveBillId) {
        this.approveBillId = approveBillId;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getModifierName() {
        return modifierName;
    }

    public void setModifierName(String modifierName) {
        this.modifierName = modifierName;
    }

    public String getHashKey() {
        return hashKey;
    }

    /**
     * Joins the five key fields as decimal text with no separator: template 10, entity 20, period
     * 3, data type 4 and version 5 give "1020345", and a null field appears as "null". Different
     * keys can join to the same text, such as template 1 with entity 23 versus template 12 with
     * entity 3; that only causes a hash collision, because equals compares the fields themselves.
     * It runs only in the constructors, so the setters leave hashKey, and therefore hashCode, at
     * the values from construction.
     */
    private void buildHashKey(){
        this.hashKey = this.templateId+""+this.entityId+this.periodId+
                this.dataTypeId +this.versionId;
    }

    /**
     * Chains to the eight-argument constructor with entityViewId 0 and a newly generated global
     * id, so each call gets a different id, yet objects with equal key fields are still equal.
     */
    public ReportProcess(Long modelId, Long templateId, Long entityId,
                         Long periodId, Long dataTypeId, Long versionId) {
        this(modelId,0L,templateId,entityId,periodId,dataTypeId,versionId);
    }

    /**
     * 构造新的上报表 process
     */
    public ReportProcess(Long modelId, Long entityViewId, Long templateId, Long entityId,
                         Long periodId, Long dataTypeId, Long versionId) {
        // Generates the id here, which makes this the path for records not yet stored; status
        // stays empty and the audit and submit fields keep their defaults until they are set.
        this(GlobalIdUtil.genGlobalLongId(),modelId,entityViewId,templateId,entityId,periodId,dataTypeId,versionId);
    }

    public ReportProcess(Long id, Long modelId, Long entityViewId, Long templateId, Long entityId,
                         Long periodId, Long dataTypeId, Long versionId) {
        this.id = id;
        this.modelId = modelId;
        this.entityViewId = entityViewId;
        this.templateId = templateId;
        this.entityId = entityId;
        this.periodId = periodId;
        this.dataTypeId = dataTypeId;
        this.versionId = versionId;
        // Runs last, after every key field is assigned; calling it earlier would build hashKey
        // from the 0 defaults instead.
        buildHashKey();
    }

    /**
     * db 查询到的
     */
    public ReportProcess(Long id, Long modelId, Long templateId, Long entityId,
                         Long periodId, Long dataTypeId, Long versionId , String status
                         , Long creater, Date createDate
                         , Long modifier, Date modifyDate
                         , Long submitEntity, Date submitDate, Long submituser
                         , Long approveBillId) {
        // Takes every persisted column except fupdatestatustime; entityViewId, the names, the
        // numbers, the bill number and the read-only flag are not columns and stay unset here.
        this.id = id;
        this.modelId = modelId;
        this.templateId = templateId;
        this.entityId = entityId;
        this.periodId = periodId;
        this.dataTypeId = dataTypeId;
        this.versionId = versionId;
        this.status = status;
        this.creater = creater;
        this.createDate = createDate;
        this.modifier = modifier;
        this.modifyDate = modifyDate;

        this.submitEntity = submitEntity;
        this.submitDate = submitDate;
        this.submitUser = submituser;
        this.approveBillId = approveBillId;
        buildHashKey();
    }

    /**
     * Returns this same instance, not a copy, so changes made through the result affect the
     * caller's object.
     */
    public ReportProcess getReportProcessCombination() {
        return this;
    }

    /**
     * Builds a key object with entityViewId 0; it still receives a generated id, so compare such
     * objects with equals and not by id.
     */
    public static ReportProcess buildReportProcessCombination(Long modelId, Long templateId, Long entityId,
            Long periodId, Long dataTypeId, Long versionId) {
        return new ReportProcess(modelId,0L, templateId, entityId, periodId, dataTypeId, versionId);
    }

    /**
     * pdvStr holds the period, data type and version ids joined by '#': "101#202#303" gives period
     * 101, data type 202 and version 303. Fewer than three parts raises
     * ArrayIndexOutOfBoundsException, a non-numeric part raises NumberFormatException, and any
     * parts after the third are ignored.
     */
    public static ReportProcess buildReportProcessCombination(Long modelId, Long templateId, Long entityId, String pdvStr) {
       String[] pdv = pdvStr.split("#");
        return buildReportProcessCombination(modelId,templateId,entityId, Long.valueOf(pdv[0]), Long.valueOf(pdv[1]), Long.valueOf(pdv[2]));
    }

    /**
     * Reads loaded references through 'x.id' paths for ids and 'x.number' or 'x.name' paths for
     * display text. Besides the columns, it fills entity and template number and name and the
     * template read-only flag, which neither the Row factory nor the V2 factory sets.
     */
    public static ReportProcess createProcessFromDataSetRow(DynamicObject dynamicObject) {
        Long fid = dynamicObject.getLong("id");
        Long fentity = dynamicObject.getLong("entity.id");
        Long fversion = dynamicObject.getLong("version.id");
        Long fdatatype = dynamicObject.getLong("datatype.id");
        Long fperiod = dynamicObject.getLong("period.id");
        Long ftemplate = dynamicObject.getLong("template.id");
        String fstatus = dynamicObject.getString("status");
        Long fmodel = dynamicObject.getLong("model.id");
        Long fcreater = dynamicObject.getLong("creater.id");
        Date fcreatedate = dynamicObject.getDate("createdate");
        Long fmodifier = dynamicObject.getLong("modifier.id");
        Date fmodifydate = dynamicObject.getDate("modifydate");

        Long fsubmituser = dynamicObject.getLong("submituser.id");
        Long submitEntity = dynamicObject.getLong("submitentity.id");
        Date submitdate = dynamicObject.getDate("submitdate");
        Long approvebill = dynamicObject.getLong("approvebill.id");

        ReportProcess reportProcess = new ReportProcess(fid, fmodel, ftemplate, fentity,
                fperiod, fdatatype, fversion , fstatus
                , fcreater, fcreatedate,fmodifier, fmodifydate,
                submitEntity, submitdate, fsubmituser, approvebill);

        reportProcess.setEntityNumber(dynamicObject.getString("entity.number"));
        reportProcess.setEntityName(dynamicObject.getString("entity.name"));
        reportProcess.setTemplateNumber(dynamicObject.getString("template.number"));
        reportProcess.setTemplateName(dynamicObject.getString("template.name"));

        reportProcess.setReadOnly(dynamicObject.getBoolean("template.isReadOnly"));
        return reportProcess;
    }

    /**
     * Runs three independent batch lookups over the same list and returns that list, changed in
     * place; each lookup issues at most one query however long the list is.
     */
    public static List<ReportProcess> addOtherMessage(List<ReportProcess> reportProcessesList) {
        addSubmitUserMessage(reportProcessesList);
        addSubmitEntityMessage(reportProcessesList);
        addApproveBillMessage(reportProcessesList);
        return reportProcessesList;
    }

    /**
     * Collects the distinct non-zero submit user ids, queries bos_user for their names and writes
     * a name into every element; an element whose id is 0, null or missing from the result gets
     * null.
     */
    private static void addSubmitUserMessage(List<ReportProcess> reportProcessesList) {
        Set<Long> submitUserIds = new HashSet<>(16);
        reportProcessesList.forEach(e -> {
            if(e.getSubmitUser() != null && e.getSubmitUser() != 0) {
                submitUserIds.add(e.getSubmitUser());
            }
        });
        // With no ids the method returns before querying and leaves existing names untouched; once
        // the query runs, every element's name is overwritten.
        if(submitUserIds.isEmpty()) {
            return;
        }
        QFilter qFilter = new QFilter("id","in",submitUserIds);
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("bos_user",
                "id,name", qFilter.toArray());
        Map<Long, String> map = new HashMap<>(16);
        dynamicObjectCollection.forEach(e -> {
            map.put(e.getLong("id"), e.getString("name"));
        });
        reportProcessesList.forEach(e -> {
            e.setSubmitUserName(map.get(e.getSubmitUser()));
        });
    }

    /**
     * Same pattern as addSubmitUserMessage, looking names up in epm_entitymembertree; an id not
     * found there leaves submitEntityName null.
     */
    private static void addSubmitEntityMessage(List<ReportProcess> reportProcessesList) {
        Set<Long> submitEntityIds = new HashSet<>(16);
        reportProcessesList.forEach(e -> {
            if(e.getSubmitEntity() != null && e.getSubmitEntity() != 0) {
                submitEntityIds.add(e.getSubmitEntity());
            }
        });
        if(submitEntityIds.isEmpty()) {
            return;
        }
        QFilter qFilter = new QFilter("id","in",submitEntityIds);
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("epm_entitymembertree",
                "id,name", qFilter.toArray());
        Map<Long, String> map = new HashMap<>(16);
        dynamicObjectCollection.forEach(e -> {
            map.put(e.getLong("id"), e.getString("name"));
        });
        reportProcessesList.forEach(e -> {
            e.setSubmitEntityName(map.get(e.getSubmitEntity()));
        });
    }

    /**
     * Same pattern, reading billno from eb_approvebill; elements with bill id 0 are left out of
     * the query and then receive null from the lookup map.
     */
    private static void addApproveBillMessage(List<ReportProcess> reportProcessesList) {
        Set<Long> approveBillIds = new HashSet<>(16);
        reportProcessesList.forEach(e -> {
            if(e.getApproveBillId() != null && e.getApproveBillId() != 0) {
                approveBillIds.add(e.getApproveBillId());
            }
        });
        if(approveBillIds.isEmpty()) {
            return;
        }
        QFilter qFilter = new QFilter("id","in",approveBillIds);
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("eb_approvebill",
                "id,billno", qFilter.toArray());
        Map<Long, String> map = new HashMap<>(16);
        dynamicObjectCollection.forEach(e -> {
            map.put(e.getLong("id"), e.getString("billno"));
        });
        reportProcessesList.forEach(e -> {
            e.setBillno(map.get(e.getApproveBillId()));
        });
    }

    /**
     * Reads a dataset row by the TABLE_FIELD_KEYS column names, passing every value except fid and
     * fapprovebill through objectCache.valueOf before use. Display names, numbers and the
     * read-only flag are not set.
     */
    public static ReportProcess createProcessFromDataSetRow(Row next, ObjectCache objectCache) {

        Long fid = next.getLong("fid");
        Long fentity = objectCache.valueOf(next.getLong("fentity"));
        Long fversion = objectCache.valueOf(next.getLong("fversion"));
        Long fdatatype = objectCache.valueOf(next.getLong("fdatatype"));
        Long fperiod = objectCache.valueOf(next.getLong("fperiod"));
        Long ftemplate = objectCache.valueOf(next.getLong("ftemplate"));
        String fstatus = objectCache.valueOf(next.getString("fstatus"));
        Long fmodel = objectCache.valueOf(next.getLong("fmodel"));
        Long fcreater = objectCache.valueOf(next.getLong("fcreater"));
        Date fcreatedate = objectCache.valueOf(next.getDate("fcreatedate"));
        Long fmodifier = objectCache.valueOf(next.getLong("fmodifier"));
        Date fmodifydate = objectCache.valueOf(next.getDate("fmodifydate"));
        Long fsubmituser = objectCache.valueOf(next.getLong("fsubmituser"));
        Long submitEntity = objectCache.valueOf(next.getLong("fsubmitentity"));
        Date submitdate = objectCache.valueOf(next.getDate("fsubmitdate"));
        Long approvebill = next.getLong("fapprovebill");

        return new ReportProcess(fid, fmodel, ftemplate, fentity,
                fperiod, fdatatype, fversion , fstatus
                , fcreater, fcreatedate,fmodifier, fmodifydate,
                submitEntity, submitdate, fsubmituser, approvebill);
    }

    /**
     * Produces "insert into t_eb_reportprocess(cols)values(?,...)" with one '?' per
     * comma-separated entry of INSERT_FIELD_KEYS, fifteen in all. The placeholder count follows
     * the list automatically, but getInsertParams has a fixed size and does not. The result is a
     * StringBuilder, so callers can append to it.
     */
    public static StringBuilder getInsertSql() {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("insert into t_eb_reportprocess");
        sqlBuilder.append("(").append(INSERT_FIELD_KEYS).append(")");
        sqlBuilder.append("values(");
        List<String> placeHolder = new ArrayList<>(16);
        String[] keySplit = INSERT_FIELD_KEYS.split(",");
        for(int i=0; i<keySplit.length; i++) {
            placeHolder.add("?");
        }
        sqlBuilder.append(String.join(",", placeHolder));
        sqlBuilder.append(")");

        return sqlBuilder;
    }

    /**
     * Nine placeholders, bound by getUpdateParams in this order with fid last. The fstatus != '9'
     * condition makes the statement change nothing for a row that already holds that status, so
     * such a row yields zero affected rows rather than an error.
     */
    public static String getUpdateSql() {
        return "update t_eb_reportprocess set fstatus = ?, fsubmitentity = ?, fsubmitdate = ?, fsubmituser = ?, fmodifier = ?, fmodifydate = ?, fapprovebill = ?," +
                "fupdatestatustime = ? where fid = ? and fstatus != '9'" ;
    }

    /**
     * Built the same way as getInsertSql but over ADD_FIELD_KEYS, giving sixteen placeholders;
     * this variant writes the modifier and modify date and leaves out fupdatestatustime.
     */
    public static StringBuilder getAddSql() {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("insert into t_eb_reportprocess");
        sqlBuilder.append("(").append(ADD_FIELD_KEYS).append(")");
        sqlBuilder.append("values(");
        List<String> placeHolder = new ArrayList<>(16);
        String[] keySplit = ADD_FIELD_KEYS.split(",");
        for(int i=0; i<keySplit.length; i++) {
            placeHolder.add("?");
        }
        sqlBuilder.append(String.join(",", placeHolder));
        sqlBuilder.append(")");

        return sqlBuilder;
    }

    /**
     * Deletes only rows whose status is '7', '0' or '9' and whose id is in the set; ids in other
     * states stay untouched. appendIn adds the id list as the condition that follows the trailing
     * 'and'.
     */
    public static SqlBuilder getDeleteSql(Set<Long> reportProcessIdSet) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("delete from t_eb_reportprocess where (fstatus = '7' or fstatus = '0'  or fstatus = '9') and " );
        sqlBuilder.appendIn("fid", reportProcessIdSet.toArray());
        return sqlBuilder;
    }

    /**
     * Ends with a space after the table name, so callers can append a where clause directly.
     */
    public static SqlBuilder getSelectAllFieldSql() {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select " ).append(TABLE_FIELD_KEYS);
        sqlBuilder.append(" from t_eb_reportprocess ");
        return sqlBuilder;
    }

    /**
     * Fills the array in ADD_FIELD_KEYS order; the running index i must end at the array length of
     * sixteen, otherwise values shift onto the wrong columns.
     */
    public Object[] getAddParams() {
        Object[] params = new Object[ADD_FIELD_KEYS.split(",").length];
        int i=0;
        params[i++] = this.id;
        params[i++] = this.entityId;
        params[i++] = this.versionId;
        params[i++] = this.dataTypeId;
        params[i++] = this.periodId;
        params[i++] = this.templateId;
        params[i++] = this.modelId;

        params[i++] = this.modifier;
        params[i++] = this.modifyDate;

        params[i++] = this.creater;
        params[i++] = this.createDate;
        params[i++] = this.status;

        params[i++] = this.submitEntity;
        params[i++] = this.submitDate;
        params[i++] = this.submitUser;
        params[i++] = this.approveBillId;

        return params;
    }

    /**
     * Matches the placeholders of getUpdateSql: status, submit entity, submit date, submit user,
     * modifier, modify date and approve bill, then the current time for fupdatestatustime, then id
     * for the where clause.
     */
    public Object[] getUpdateParams() {
        Object[] params = new Object[9];
        params[0] = this.status;
        params[1] = this.submitEntity;
        params[2] = this.submitDate;
        params[3] = this.submitUser;
        params[4] = this.modifier;
        params[5] = this.modifyDate;

        params[6] = this.approveBillId;
        params[7] = TimeServiceHelper.now();
        params[8] = this.id;
        return params;
    }

    /**
     * creater and createDate come from the arguments rather than the fields, so this method never
     * writes the instance's own creater and createDate; the last slot stamps fupdatestatustime
     * with the current time.
     */
    public Object[] getInsertParams(Long creater, Date createDate) {
        Object[] params = new Object[15];
        params[0] = this.id ;
        params[1] = this.entityId;
        params[2] = this.versionId;
        params[3] = this.dataTypeId;
        params[4] = this.periodId;
        params[5] = this.templateId;
        params[6] = this.modelId;
        params[7] = creater;
        params[8] = createDate;
        params[9] = this.status;

        params[10] = this.submitEntity;
        params[11] = this.submitDate;
        params[12] = this.submitUser;
        params[13] = this.approveBillId;
        params[14] = TimeServiceHelper.now();

        return params;
    }

    /**
     * Reads the plain property names listed in BASEDATA_FIELD_KEYS, taking each reference value
     * with getLong; unlike the '.id' factory, it sets no names, numbers or read-only flag.
     */
    public static ReportProcess createProcessFromDynamicObjectV2(DynamicObject dynamicObject){
        Long fid = dynamicObject.getLong("id");
        Long fentity = dynamicObject.getLong("entity");
        Long fversion = dynamicObject.getLong("version");
        Long fdatatype = dynamicObject.getLong("datatype");
        Long fperiod = dynamicObject.getLong("period");
        Long ftemplate = dynamicObject.getLong("template");
        String fstatus = dynamicObject.getString("status");
        Long fmodel = dynamicObject.getLong("model");
        Long fcreater = dynamicObject.getLong("creater");
        Date fcreatedate = dynamicObject.getDate("createdate");
        Long fmodifier = dynamicObject.getLong("modifier");
        Date fmodifydate = dynamicObject.getDate("modifydate");

        Long fsubmituser = dynamicObject.getLong("submituser");
        Long submitEntity = dynamicObject.getLong("submitentity");
        Date submitdate = dynamicObject.getDate("submitdate");
        Long approvebill = dynamicObject.getLong("approvebill");

        return new ReportProcess(fid, fmodel, ftemplate, fentity,
                fperiod, fdatatype, fversion, fstatus
                , fcreater, fcreatedate, fmodifier, fmodifydate,
                submitEntity, submitdate, fsubmituser, approvebill);
    }

    /**
     * Delegates to hashKey, which reflects the key fields as they were at construction. Objects
     * that are equal share a hashKey, because equals compares exactly the five fields that hashKey
     * joins.
     */
    @Override
    public int hashCode() {
        return hashKey.hashCode();
    }

    /**
     * Compares only template, entity, period, data type and version with the null-safe
     * Objects.equals. id, model, entityViewId and status are ignored, so a stored row and a newly
     * built key object with the same combination are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ReportProcess){
            ReportProcess reportProcess = (ReportProcess)obj;
            if (!Objects.equals(templateId, reportProcess.getTemplateId()))
                return false;
            if (!Objects.equals(entityId, reportProcess.getEntityId()))
                return false;
            if (!Objects.equals(periodId, reportProcess.getPeriodId()))
                return false;
            if (!Objects.equals(dataTypeId, reportProcess.getDataTypeId()))
                return false;
            if (!Objects.equals(versionId, reportProcess.getVersionId()))
                return false;

            return true;
        }
        return false;
    }

    /**
     * Object.clone makes a shallow copy: the Date fields and processQuote are shared with the
     * original, and the copy keeps the original's id and hashKey.
     */
    @Override
    public ReportProcess clone() throws CloneNotSupportedException {
        return (ReportProcess)super.clone();
    }
}
