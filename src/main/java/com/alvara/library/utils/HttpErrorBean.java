package com.alvara.library.utils;

/**
 * A failed request: the server's {"message", "status_code"} or a local message.
 */
public class HttpErrorBean {

    private String message;
    private int status_code;

    public HttpErrorBean() {
    }

    public HttpErrorBean(String message, int status_code) {
        this.message = message;
        this.status_code = status_code;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }
}
