package com.lorriren.xaid.http.okhttp;

/**
 * A response whose status code is not 2xx.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public String message() {
        return getMessage();
    }
}
