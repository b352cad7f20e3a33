/**
 * Stand-in for DownloadTask of OkServer (com.lzy.okserver), which no registry serves: downloads
 * one URL into folder/fileName with okhttp3 and reports to its listeners on the main thread.
 * Tasks are not kept for a later run (save() keeps nothing) and run in the order they start.
 */
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final Progress progress = new Progress();
    private final List<DownloadListener> listeners = new ArrayList<>();
    private String folder;
    private String fileName;
    private volatile Call call;

    public DownloadTask(String tag, String url) {
        progress.tag = tag;
        progress.url = url;
    }

    public DownloadTask priority(int priority) {
        return this;
    }

    public DownloadTask folder(String folder) {
        this.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadTask save() {
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.add(listener);
        return this;
    }

    public void start() {
        File file = new File(folder, fileName);
        progress.filePath = file.getPath();
        call = OkDownload.CLIENT.newCall(new Request.Builder().url(progress.url).build());
        OkDownload.EXECUTOR.execute(() -> {
            post(l -> l.onStart(progress));
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                progress.totalSize = response.body().contentLength();
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        progress.currentSize += n;
                    }
                }
                // Only one onProgress is posted here, after the whole body is written, unlike
                // OkServer's DownloadTask, which reports progress repeatedly while the download
                // runs.
                post(l -> l.onProgress(progress));
                post(l -> l.onFinish(file, progress));
            } catch (IOException e) {
                if (!call.isCanceled()) {
                    progress.exception = e;
                    post(l -> l.onError(progress));
                }
            }
        });
    }

    public void pause() {
        if (call != null) {
            call.cancel();
        }
    }

    /** Stops the task and drops it; a downloaded file stays where it is. */
    public void remove() {
        pause();
        post(l -> l.onRemove(progress));
    }

    private interface Event {
        void on(DownloadListener listener);
    }

    private void post(Event event) {
        MAIN.post(() -> {
            for (DownloadListener listener : listeners) {
                event.on(listener);
            }
        });
    }
}
