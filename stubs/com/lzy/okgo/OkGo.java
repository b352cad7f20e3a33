/**
 * Stand-in for OkGo (com.lzy.okgo), which no registry serves: the entry point that builds
 * HTTP requests run by okhttp3.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

public class OkGo {

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
