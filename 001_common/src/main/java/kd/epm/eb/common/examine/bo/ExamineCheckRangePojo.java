/*
 * The getters hand out both maps themselves, so callers fill them in place.
 * ExamineReportUtils.getExamineCheckRangePojo fills them in the order of the parsed range.
 */
package kd.epm.eb.common.examine.bo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 编审检查的数据范围：每个维度（编码）上检查所用的成员编码与成员 id，按编审范围中维度的顺序；模型中找不到的成员没有 id。
 */
public class ExamineCheckRangePojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, String> memberNumbers = new LinkedHashMap<>(16);

    private Map<String, Long> memberIds = new LinkedHashMap<>(16);

    public Map<String, String> getMemberNumbers() {
        return memberNumbers;
    }

    public Map<String, Long> getMemberIds() {
        return memberIds;
    }
}
