/*
 * Stand-in for the platform's operation result: the message shown after the operation.
 */
package kd.bos.entity.operate.result;

public class OperationResult {

    private String message;

    private boolean showMessage;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
