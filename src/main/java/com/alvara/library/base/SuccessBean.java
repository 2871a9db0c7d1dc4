package com.alvara.library.base;

/**
 * Plain answer of a write request: {"message": "..."}.
 */
public class SuccessBean {

    private String message;

    public String getMessage() {
        return message;
    }
}
