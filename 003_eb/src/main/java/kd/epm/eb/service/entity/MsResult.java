/*
 * Carries the outcome of a microservice call as a success flag and a message. The flag starts
 * true, so a result built with no arguments reports success until setSuccess(false) or the
 * two-argument constructor changes it.
 */
package kd.epm.eb.service.entity;

/**
 * 微服务的执行结果：是否成功与提示信息（序列化为JSON返回给调用方）。
 */
public class MsResult {

    private boolean success = true;

    private String message;

    /**
     * 成功的结果
     */
    public MsResult() {
    }

    public MsResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
