/*
 * Maps each check outcome to its stored int status, from 1 to 4. getIndex returns that stored
 * value.
 */
package kd.epm.eb.common.examine.enums;

/**
 * 编审检查结果（检查结果行的 status）：通过、不通过（不可标注）、不通过可标注、已标注。
 */
public enum ExamineCheckResultEnum {
    Pass(1),
    NoPass(2),
    NoPassCanAnnotation(3),
    Annotation(4);

    private final int index;

    ExamineCheckResultEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
