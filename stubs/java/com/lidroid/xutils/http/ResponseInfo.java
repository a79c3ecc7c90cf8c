// Stand-in for xUtils 2 (not served here): only the members this app calls.
package com.lidroid.xutils.http;

/** A successful answer; result holds the response body. */
public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
