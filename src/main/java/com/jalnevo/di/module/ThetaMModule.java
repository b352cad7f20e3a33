/*
 * Supplies the album screen's Dagger graph: the view passed in at construction, ThetaMModel as the
 * contract's model, and a Retrofit ThetaApi pointed at the saved theta device. The ThetaApi uses
 * the injected OkHttpClient, Gson conversion and RxJava2 call adapters.
 */
package com.jalnevo.di.module;

import com.jalnevo.mvp.contract.ThetaMContract;
import com.jalnevo.mvp.model.ThetaMModel;
import com.jalnevo.retrofit.ThetaApi;
import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.utils.DeviceUtils;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class ThetaMModule {
    private ThetaMContract.View view;

    public ThetaMModule(ThetaMContract.View view) {
        this.view = view;
    }

    @ActivityScope
    @Provides
    ThetaMContract.View provideThetaMView() {
        return this.view;
    }

    @ActivityScope
    @Provides
    ThetaMContract.Model provideThetaMModel(ThetaMModel model) {
        return model;
    }

    /**
     * 相机接口，地址为已保存的 theta 设备
     */
    @ActivityScope
    @Provides
    ThetaApi provideThetaApi(OkHttpClient client) {
        // The base URL is built from the device IP saved when this is first provided. Being
        // activity-scoped, the same instance is reused for this component's lifetime, so an IP
        // change afterwards does not reach it. Retrofit requires the trailing '/'.
        return new Retrofit.Builder()
                .baseUrl("http://" + DeviceUtils.getInstance().getThetaDevice().ip + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ThetaApi.class);
    }
}
