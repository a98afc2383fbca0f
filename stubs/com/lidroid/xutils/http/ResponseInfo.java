// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo: carries the response body to onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    /**
     * Only the body. xUtils's ResponseInfo also carries the status code and headers.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
