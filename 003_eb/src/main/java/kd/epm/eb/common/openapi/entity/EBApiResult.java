/*
 * Builds the open-API result in its two shapes, success with data or failure with a message. Both
 * set success and errorCode themselves, so callers only pass the payload.
 */
package kd.epm.eb.common.openapi.entity;

import kd.bos.entity.api.ApiResult;

/**
 * 开放接口的返回结果：成功带数据，失败带错误码和说明。
 */
public class EBApiResult extends ApiResult {

    /** 失败时的错误码 */
    public static final String ERROR_CODE = "500";

    public static EBApiResult success(Object data) {
        EBApiResult result = new EBApiResult();
        result.setSuccess(true);
        // A successful result carries error code "0"; only failures use ERROR_CODE.
        result.setErrorCode("0");
        result.setData(data);
        return result;
    }

    /**
     * A failure carries a message but no data.
     */
    public static EBApiResult fail(String message) {
        EBApiResult result = new EBApiResult();
        result.setSuccess(false);
        result.setErrorCode(ERROR_CODE);
        result.setMessage(message);
        return result;
    }
}
