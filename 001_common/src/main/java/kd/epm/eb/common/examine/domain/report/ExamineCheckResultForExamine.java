/*
 * Groups the check results of one examine rule. It holds the rule's number, id and ExamineDto, the
 * overall logic result, and a list of item results that grows through addExamineCheckResultItem.
 * It also carries dimension analysis: members shared across items, the differing dimensions, which
 * dimensions each member key uses, and the rule's formula view map. No value is computed here;
 * callers fill every field.
 */
package kd.epm.eb.common.examine.domain.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.examine.domain.ExamineDto;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;

/**
 * 编审检查结果（以规则进行分组）
 */
public class ExamineCheckResultForExamine implements Serializable {

    /**
     * 编审编码
     */
    private String examineNumber;

    /**
     * Boxed id, so it stays null until a caller sets it.
     */
    private Long examineId;

    private ExamineDto examineDto;

    /**
     * 逻辑判定结果
     */
    private ExamineCheckResultEnum examineCheckResultEnum;

    /**
     * 相同维度切相同成员
     */
    private Map<String, String> sameMembers;

    /**
     * 不同维度
     */
    private List<String> diffDimensions;

    /**
     * 记录成员使用到的维度
     */
    private Map<String, Set<String>> memberKeyUsedDimMap;

    /**
     * Starts as an empty mutable list with an initial capacity of 16, so items can be added
     * without calling the setter first.
     */
    private List<ExamineCheckResultItem> examineCheckResultItemList = new ArrayList<>(16);

    /**
     * 编尺的公式视图map
     */
    private Map<String, Long> viewMap;

    public Map<String, Long> getViewMap() {
        return viewMap;
    }

    public void setViewMap(Map<String, Long> viewMap) {
        this.viewMap = viewMap;
    }

    public Long getExamineId() {
        return examineId;
    }

    public void setExamineId(Long examineId) {
        this.examineId = examineId;
    }

    public String getExamineNumber() {
        return examineNumber;
    }

    public void setExamineNumber(String examineNumber) {
        this.examineNumber = examineNumber;
    }

    public ExamineDto getExamineDto() {
        return examineDto;
    }

    public void setExamineDto(ExamineDto examineDto) {
        this.examineDto = examineDto;
    }

    public ExamineCheckResultEnum getExamineCheckResultEnum() {
        return examineCheckResultEnum;
    }

    public void setExamineCheckResultEnum(ExamineCheckResultEnum examineCheckResultEnum) {
        this.examineCheckResultEnum = examineCheckResultEnum;
    }

    public Map<String, String> getSameMembers() {
        return sameMembers;
    }

    public void setSameMembers(Map<String, String> sameMembers) {
        this.sameMembers = sameMembers;
    }

    public List<String> getDiffDimensions() {
        return diffDimensions;
    }

    public void setDiffDimensions(List<String> diffDimensions) {
        this.diffDimensions = diffDimensions;
    }

    public Map<String, Set<String>> getMemberKeyUsedDimMap() {
        return memberKeyUsedDimMap;
    }

    public void setMemberKeyUsedDimMap(Map<String, Set<String>> memberKeyUsedDimMap) {
        this.memberKeyUsedDimMap = memberKeyUsedDimMap;
    }

    public List<ExamineCheckResultItem> getExamineCheckResultItemList() {
        return examineCheckResultItemList;
    }

    /**
     * Replaces the list object itself. Later adds then go into the caller's list. Setting null or
     * an unmodifiable list makes addExamineCheckResultItem throw.
     */
    public void setExamineCheckResultItemList(List<ExamineCheckResultItem> examineCheckResultItemList) {
        this.examineCheckResultItemList = examineCheckResultItemList;
    }

    /**
     * Appends to whichever list is currently installed, in call order, and does not check for
     * duplicates.
     */
    public void addExamineCheckResultItem(ExamineCheckResultItem examineCheckResultItem) {
        this.examineCheckResultItemList.add(examineCheckResultItem);
    }
}
