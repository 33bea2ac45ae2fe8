/*
 * Serializable type with a fixed serialVersionUID and no fields of its own.
 */
package kd.epm.eb.common.examine.domain.report;

import java.io.Serializable;

/**
 * 一条编审检查结果项：规则在一个数据范围上的一次检查，归入按规则分组的 ExamineCheckResultForExamine。
 */
public class ExamineCheckResultItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
