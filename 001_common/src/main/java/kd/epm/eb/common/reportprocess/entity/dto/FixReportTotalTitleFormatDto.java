/*
 * Holds no fields of its own; the fixed serialVersionUID keeps its serialized class identity
 * stable.
 */
package kd.epm.eb.common.reportprocess.entity.dto;

import java.io.Serializable;

/**
 * 固定报表合计列的表头格式，随浮动行区域（FloatRows）一同序列化保存。
 */
public class FixReportTotalTitleFormatDto implements Serializable {

    private static final long serialVersionUID = 1L;
}
