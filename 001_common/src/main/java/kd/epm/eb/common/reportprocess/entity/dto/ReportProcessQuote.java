/*
 * Holds no fields of its own; the fixed serialVersionUID keeps its serialized class identity
 * stable.
 */
package kd.epm.eb.common.reportprocess.entity.dto;

import java.io.Serializable;

/**
 * 报表流程的引用对象：引用该报表流程的来源（方案分配、任务下发），随 ReportProcess 一起传递。
 */
public class ReportProcessQuote implements Serializable {

    private static final long serialVersionUID = 1L;
}
