/**
 * Stand-in for OkDownload of OkServer (com.lzy.okserver), which no registry serves: makes the
 * download tasks, which run on a small pool of threads.
 */
package com.lzy.okserver;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public class OkDownload {
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    public static final OkHttpClient CLIENT = new OkHttpClient();

    public static DownloadTask request(String tag, GetRequest<?> request) {
        return new DownloadTask(tag, request.getUrl());
    }
}
