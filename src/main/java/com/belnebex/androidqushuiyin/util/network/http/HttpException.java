/*
 * Checked exception for failed requests; the cause constructor leaves code at its default 0, and
 * the status constructor records the HTTP status.
 */
package com.belnebex.androidqushuiyin.util.network.http;

/**
 * 网络请求异常。code 为 HTTP 状态码，网络错误时为 0
 */
public class HttpException extends Exception {

    private int code;

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
