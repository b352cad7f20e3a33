/**
 * Stand-in for GetRequest of OkGo (com.lzy.okgo), which no registry serves: a GET sent
 * asynchronously with okhttp3 (the client given, or a default one).
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequest<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient sDefaultClient;

    private String mUrl;
    private OkHttpClient mClient;

    public GetRequest(String url) {
        mUrl = url;
    }

    /** Adds a query parameter to the URL. */
    public GetRequest<T> params(String key, String value) {
        mUrl = okhttp3.HttpUrl.parse(mUrl).newBuilder().addQueryParameter(key, value).build().toString();
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public GetRequest<T> client(OkHttpClient client) {
        mClient = client;
        return this;
    }

    /**
     * Only onSuccess or onError are called, where OkGo's callbacks also get onStart before the
     * call and onFinish after it.
     */
    public void execute(final AbsCallback<T> callback) {
        client().newCall(new Request.Builder().url(mUrl).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onError(Response.error(e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    T body = callback.convertResponse(response);
                    MAIN.post(() -> callback.onSuccess(Response.success(body)));
                } catch (Throwable t) {
                    MAIN.post(() -> callback.onError(Response.error(t)));
                }
            }
        });
    }

    /**
     * A plain shared client, where OkGo falls back to the one set up globally through its init.
     */
    private OkHttpClient client() {
        if (mClient != null) {
            return mClient;
        }
        synchronized (GetRequest.class) {
            if (sDefaultClient == null) {
                sDefaultClient = new OkHttpClient();
            }
            return sDefaultClient;
        }
    }
}
