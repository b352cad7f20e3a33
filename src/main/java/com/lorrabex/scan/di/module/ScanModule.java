/*
 * Supplies the ScanApi client for dependency injection, one per activity scope. It takes the
 * injected Retrofit builder, points it at BaseUrl.URL, gives it the shared OkHttpClient, adds
 * RxJava2 calls and two converters, then creates the API interface.
 */
package com.lorrabex.scan.di.module;

import com.lorrabex.scan.base.BaseUrl;
import com.lorrabex.scan.retrofit.MyGsonConverterFactory;
import com.lorrabex.scan.retrofit.ScanApi;
import com.google.gson.Gson;
import com.jess.arms.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@Module
public class ScanModule {
    @ActivityScope
    @Provides
    ScanApi provideTheta(retrofit2.Retrofit.Builder builder, OkHttpClient client, Gson gson){
        // Retrofit asks converter factories in the order they are added, so the Gson-based factory
        // gets the first chance at each body type and the scalars factory only sees types the
        // first one declines.
        builder .baseUrl(BaseUrl.URL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//请求的结果转为高层可观察者
                .addConverterFactory(MyGsonConverterFactory.create(gson))
                .addConverterFactory(ScalarsConverterFactory.create());

        return  builder.build().create(ScanApi.class);

    }
}
