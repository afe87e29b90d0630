package com.norrolio.testamcatlib.network;

/**
 * A reply as the screens see it: status ("success", "error", ...), code, data (JSON text for an
 * object or array, else the value itself, or null) and the message for the user.
 */
public class ApiResponse {

    private final String status;
    private final int code;
    private final Object data;
    private String message;

    public ApiResponse(String status, int code, Object data, String message) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ApiResponse{status=" + status + ", code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
