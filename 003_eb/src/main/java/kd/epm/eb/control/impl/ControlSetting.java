/*
 * Loads and holds one document type's budget control setting from eb_bgcontrolsetting. It names
 * the model, the document fields for bill number, org, date, entry and amount, the request, return
 * and close operations, the message template, and the ordered dimension mappings. load reads the
 * enabled header row, then its mapping rows by sequence; ofModel builds a bare setting that has
 * only a model id. The control flags come from a separate loadParams call for an org. Until it
 * runs, isControl, isShowBeyondMessage and isBeyond read an all-false array.
 */
package kd.epm.eb.control.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.control.BgContParamUtils;

/**
 * 单据类型的预算控制设置（实体 eb_bgcontrolsetting）：所属体系、单据上的编号/组织/日期/金额字段、按哪个分录记录、
 * 记录的变动类型（占用或执行）、申请/返还/关闭对应的操作，以及维度匹配（每个维度取单据字段的值或固定成员）。
 * 组织维度取组织字段的编码，财年与期间未匹配时由业务日期得出（FY+年、M_M+月）。
 */
public class ControlSetting {

    /**
     * Also used by QueryBalanceImpl to read every enabled setting of a model.
     */
    public static final String ENTITY = "eb_bgcontrolsetting";

    /**
     * 维度匹配：维度编码、单据字段（分录字段写成“分录.字段”）、固定成员编码
     */
    public static class DimMapping {
        private final String dimNumber;
        /**
         * load passes both field and member through trimToNull, so a blank field is null and the
         * mapping then uses its fixed member instead.
         */
        private final String field;
        private final String member;

        DimMapping(String dimNumber, String field, String member) {
            this.dimNumber = dimNumber;
            this.field = field;
            this.member = member;
        }

        public String getDimNumber() {
            return dimNumber;
        }

        public String getField() {
            return field;
        }

        public String getMember() {
            return member;
        }
    }

    private String entityNumber;
    private Long modelId;
    private String billNoField;
    private String orgField;
    private String dateField;
    private String entryField;
    private String amountField;
    private String changeType;
    private String requestOp;
    private String returnOp;
    private String closeOp;
    private String message;
    /**
     * Keeps the order of mapentry.seq, because load adds rows in that order; getMappings exposes
     * it read-only.
     */
    private final List<DimMapping> mappings = new ArrayList<>(16);
    /**
     * Sized PARAM_SIZE and all false at first; loadParams replaces the whole array.
     */
    private boolean[] params = new boolean[BgContParamUtils.PARAM_SIZE];

    /**
     * 启用的单据类型控制设置；未设置时返回 null（该表单不参与控制）
     */
    public static ControlSetting load(String entityNumber) {
        // An empty entity number returns null without querying, the same as a type with no
        // setting.
        if (StringUtils.isEmpty(entityNumber)) {
            return null;
        }
        // Only an enabled setting for this exact entity number counts; queryOne yields one row or
        // null.
        QFilter filter = new QFilter("entitynumber", "=", entityNumber).and("enable", "=", "1");
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY,
                "id,model.id,billnofield,orgfield,datefield,entryfield,amountfield,changetype,requestop,returnop,closeop,message",
                filter.toArray());
        if (row == null) {
            return null;
        }
        ControlSetting setting = new ControlSetting();
        setting.entityNumber = entityNumber;
        setting.modelId = row.getLong("model.id");
        setting.billNoField = row.getString("billnofield");
        setting.orgField = row.getString("orgfield");
        setting.dateField = row.getString("datefield");
        // Blank becomes null, so a null getEntryField means budget is recorded per whole bill;
        // QueryFieldByBill.isSimpleField relies on this.
        setting.entryField = StringUtils.isEmpty(row.getString("entryfield")) ? null : row.getString("entryfield").trim();
        setting.amountField = row.getString("amountfield");
        setting.changeType = row.getString("changetype");
        setting.requestOp = row.getString("requestop");
        setting.returnOp = row.getString("returnop");
        setting.closeOp = row.getString("closeop");
        setting.message = row.getString("message");
        // The mapping rows are read by the header id, ordered by mapentry.seq. Rows without a
        // dimension number are skipped.
        for (DynamicObject map : QueryServiceHelper.query(ENTITY, "mapentry.dimnumber,mapentry.field,mapentry.member",
                new QFilter("id", "=", row.getLong("id")).toArray(), "mapentry.seq")) {
            if (StringUtils.isNotEmpty(map.getString("mapentry.dimnumber"))) {
                setting.mappings.add(new DimMapping(map.getString("mapentry.dimnumber"),
                        trimToNull(map.getString("mapentry.field")), trimToNull(map.getString("mapentry.member"))));
            }
        }
        return setting;
    }

    /**
     * 未关联单据类型时（按成员查询余额）的设置：不允许超预算
     */
    public static ControlSetting ofModel(Long modelId) {
        // Only modelId is set: every field stays null, mappings stay empty and the params stay all
        // false.
        ControlSetting setting = new ControlSetting();
        setting.modelId = modelId;
        return setting;
    }

    private static String trimToNull(String s) {
        // For example, "  A01 " becomes "A01", while "   " and null both become null.
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    /**
     * 读取组织的控制参数（见 BgContParamUtils）
     */
    public void loadParams(Long orgUnitId) {
        // Passes this setting's entityNumber, which is null for a setting built by ofModel.
        this.params = BgContParamUtils.getManagerParam(entityNumber, orgUnitId);
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Long getModelId() {
        return modelId;
    }

    public String getBillNoField() {
        return billNoField;
    }

    public String getOrgField() {
        return orgField;
    }

    public String getDateField() {
        return dateField;
    }

    /**
     * 按分录记录预算时的分录标识；按整单记录时为 null
     */
    public String getEntryField() {
        return entryField;
    }

    public String getAmountField() {
        return amountField;
    }

    public String getChangeType() {
        return changeType;
    }

    public String getRequestOp() {
        return requestOp;
    }

    public String getReturnOp() {
        return returnOp;
    }

    public String getCloseOp() {
        return closeOp;
    }

    public String getMessage() {
        return message;
    }

    public List<DimMapping> getMappings() {
        // A read-only view over the live list; callers cannot add or remove mappings.
        return Collections.unmodifiableList(mappings);
    }

    public boolean isControl() {
        return BgContParamUtils.isControl(params);
    }

    public boolean isShowBeyondMessage() {
        return BgContParamUtils.isShowBeyondMessage(params);
    }

    /**
     * 是否允许超预算（超出时仅提示）
     */
    public boolean isBeyond() {
        return BgContParamUtils.isCanBeyond(params);
    }
}
