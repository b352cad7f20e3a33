/*
 * Declares the Retrofit calls to the camera's HTTP API, each returning a Flowable. Relative paths
 * resolve against the base URL, while the leading slash on checkForUpdates resolves from the host
 * root. File calls put the file id in the path, and the thumbnail adds type=thumb.
 */
package com.jalnevo.retrofit;

import com.lorrabex.scan.retrofit.response.ThetaVersionRes;
import com.jalnevo.retrofit.Response.ThetaStateResponse;

import io.reactivex.Flowable;

import java.io.InputStream;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit builds the implementation from these annotations when a client is created for the
 * interface.
 */
public interface ThetaApi {
    // 获得版本信息
    @GET("osc/info")
    Flowable<ThetaVersionRes> getThetaVersion();

    // 检测更新
    @POST("/osc/checkForUpdates")
    Flowable<Response<String>> checkForUpdates(@Body RequestBody fingerPrintBody);

    // 获取实时视频
    @POST("osc/commands/execute")
    Flowable<Response<InputStream>> getThetaLive(@Body RequestBody previewBody);

    // 获取缩略图
    @GET("{fileId}?type=thumb")
    Flowable<Response<ResponseBody>> getThumbnail(@Path("fileId") String fileId);

    // 下载照片
    @GET("{fileId}")
    Flowable<Response<ResponseBody>> getThetaImg(@Path("fileId") String fileId);

    /**
     * Sends POST osc/state with no request body; the reply is parsed into ThetaStateResponse
     * inside the Response wrapper.
     */
    @POST("osc/state")
    Flowable<Response<ThetaStateResponse>> setImageCaptureMode();
}
