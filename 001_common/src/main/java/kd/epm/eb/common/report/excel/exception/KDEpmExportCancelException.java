/*
 * Adds nothing to KDBizException beyond its own type, so callers can catch a cancelled export
 * apart from other business errors.
 */
package kd.epm.eb.common.report.excel.exception;

import kd.bos.exception.KDBizException;

/**
 * 导出已取消：由 ExportExceptionHelper 抛出，导出流程据异常类型结束导出并记录原因。
 */
public class KDEpmExportCancelException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public KDEpmExportCancelException(String message) {
        super(message);
    }
}
