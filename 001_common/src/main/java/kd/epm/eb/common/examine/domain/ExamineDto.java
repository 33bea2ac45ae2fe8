/*
 * Serializable type with a fixed serialVersionUID and no fields of its own.
 */
package kd.epm.eb.common.examine.domain;

import java.io.Serializable;

/**
 * 编审规则（审核规则）的传输对象，随按规则分组的检查结果（ExamineCheckResultForExamine）一起传递。
 */
public class ExamineDto implements Serializable {

    private static final long serialVersionUID = 1L;
}
