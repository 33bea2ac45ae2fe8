/*
 * Adds nothing to KDBizException beyond its own type, so callers can catch a cancelled rule
 * execution apart from other business errors.
 */
package kd.epm.eb.common.report.ruleexec.exception;

import kd.bos.exception.KDBizException;

/**
 * 规则执行方案的执行任务已被取消（RuleCaseExecExceptionHelper.judgeTaskCancel 抛出）。
 */
public class RuleCaseExecCancelException extends KDBizException {
    private static final long serialVersionUID = 1L;

    public RuleCaseExecCancelException(String message) {
        super(message);
    }
}
