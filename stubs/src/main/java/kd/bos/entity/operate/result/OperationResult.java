package kd.bos.entity.operate.result;

/** Stand-in for the host platform's operation result: the message an operation shows. */
public class OperationResult {
    private boolean showMessage;
    private String message;

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
