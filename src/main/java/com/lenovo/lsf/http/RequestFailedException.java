package com.lenovo.lsf.http;

public class RequestFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public RequestFailedException(String message) {
        super(message);
    }

    public RequestFailedException(String message, Throwable cause) {
        super(message, cause);
    }

}
