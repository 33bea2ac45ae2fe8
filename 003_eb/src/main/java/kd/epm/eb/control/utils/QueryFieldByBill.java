/*
 * Derives from a document type's control setting which fields must be read from the business
 * document, and whether only header fields are needed. Both methods load the setting again on each
 * call.
 */
package kd.epm.eb.control.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.epm.eb.common.constant.BgControlConstant;
import kd.epm.eb.control.impl.ControlSetting;

/**
 * 预算控制需要从业务单据读取的字段（按单据类型的控制设置）。
 */
public class QueryFieldByBill {

    private QueryFieldByBill() {
    }

    /**
     * 维度匹配字段与金额字段；containDefault 时加上 id、单据编号、组织、业务日期字段，containEntryId 时加上分录 id。
     * 单据类型未设置控制时为空集合。
     */
    public static Set<String> queryFieldByDefault(String entityNumber, boolean containDefault, boolean containEntryId) {
        // A linked set drops duplicates, such as a mapping field that is also a default field, and
        // keeps the first position.
        Set<String> fields = new LinkedHashSet<>(16);
        ControlSetting setting = ControlSetting.load(entityNumber);
        if (setting == null) {
            return fields;
        }
        if (containDefault) {
            fields.add(BgControlConstant.FIELD_ID);
            fields.add(setting.getBillNoField());
            fields.add(setting.getOrgField());
            fields.add(setting.getDateField());
        }
        for (ControlSetting.DimMapping mapping : setting.getMappings()) {
            // Fixed-member mappings have a null field, so nothing needs to be read for them.
            if (mapping.getField() != null) {
                fields.add(mapping.getField());
            }
        }
        fields.add(setting.getAmountField());
        if (containEntryId && setting.getEntryField() != null) {
            // Only entry-level settings add this, as the entry field name plus REGISTER_FIELD_ID.
            fields.add(setting.getEntryField() + BgControlConstant.REGISTER_FIELD_ID);
        }
        return fields;
    }

    /**
     * 控制只用单据头的字段（按整单记录预算，不读分录）时为真；单据类型未设置控制时为假
     */
    public static boolean isSimpleField(String entityNumber) {
        ControlSetting setting = ControlSetting.load(entityNumber);
        return setting != null && setting.getEntryField() == null;
    }
}
