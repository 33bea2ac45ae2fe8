/*
 * Single-constant enum whose value is the string stored in the attachment type column.
 */
package kd.epm.eb.common.enums;

/**
 * 报表附件（eb_reportattachment.type）的类型。
 */
public enum AttachementTypeEnum {
    /**
     * 模板附件：挂在任务流程（taskproid）的模板上，随任务流程删除
     */
    TEMPLATE("1");

    private final String value;

    AttachementTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
