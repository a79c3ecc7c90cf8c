// Stand-in for xUtils 2 (not served here): only the members this app calls.
package com.lidroid.xutils.exception;

/** A failed request: the HTTP status in exceptionCode, or 0 when no answer came back. */
public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
