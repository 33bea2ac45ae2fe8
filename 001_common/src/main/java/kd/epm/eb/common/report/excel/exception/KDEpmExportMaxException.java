/*
 * Adds nothing to KDBizException beyond its own type, so callers can catch an over-limit export
 * apart from other business errors.
 */
package kd.epm.eb.common.report.excel.exception;

import kd.bos.exception.KDBizException;

/**
 * 导出数量超过最大限制：由 ExportExceptionHelper 抛出，导出流程据异常类型结束导出并记录原因。
 */
public class KDEpmExportMaxException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public KDEpmExportMaxException(String message) {
        super(message);
    }
}
