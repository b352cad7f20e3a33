/**
 * Stand-in for MVPArms (com.jess.arms), which no registry serves: the HTTP client. The server hands
 * the login token in the "alpcerToken" response header; it is kept in ALPCER_TOKEN and sent with
 * every later request (WebViewActivity hands it to its pages).
 */
package com.jess.arms.di.module;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

@Module
public class ClientModule {
    public static final String TOKEN_HEADER = "alpcerToken";
    public static volatile String ALPCER_TOKEN;

    @Singleton
    @Provides
    OkHttpClient provideClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    if (ALPCER_TOKEN != null) {
                        request = request.newBuilder().header(TOKEN_HEADER, ALPCER_TOKEN).build();
                    }
                    Response response = chain.proceed(request);
                    String token = response.header(TOKEN_HEADER);
                    if (token != null) {
                        ALPCER_TOKEN = token;
                    }
                    return response;
                })
                .build();
    }

    /**
     * 每次注入一个新的 Builder，各页面的 Module 自己设置 baseUrl 和转换器
     */
    @Provides
    Retrofit.Builder provideRetrofitBuilder() {
        return new Retrofit.Builder();
    }

    @Singleton
    @Provides
    RxErrorHandler provideRxErrorHandler() {
        return new RxErrorHandler(t -> Log.e("RxErrorHandler", "request failed", t));
    }
}
