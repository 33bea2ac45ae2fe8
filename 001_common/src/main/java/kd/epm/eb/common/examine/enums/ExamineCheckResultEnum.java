package kd.epm.eb.common.examine.enums;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

/**
 * 编审检查结果（检查结果行的 status）：通过、不通过（不可标注）、不通过可标注、已标注。
 */
public enum ExamineCheckResultEnum {
    Pass(1, new MultiLangEnumBridge("通过", "ExamineCheckResultEnum_0", "epm-eb-common")),
    NoPass(2, new MultiLangEnumBridge("不通过", "ExamineCheckResultEnum_1", "epm-eb-common")),
    NoPassCanAnnotation(3, new MultiLangEnumBridge("不通过可标注", "ExamineCheckResultEnum_2", "epm-eb-common")),
    Annotation(4, new MultiLangEnumBridge("已标注", "ExamineCheckResultEnum_3", "epm-eb-common"));

    private final int index;
    private final MultiLangEnumBridge name;

    ExamineCheckResultEnum(int index, MultiLangEnumBridge name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name.loadKDString();
    }
}
