/*
 * IntentService that downloads an apk on its worker thread and then asks the system to install it.
 * The file is written under a fixed name in the app's external files directory, replacing any
 * earlier download, and is shared through a FileProvider with read permission granted to the
 * installer.
 */
package com.lorrabex.scan.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载新版本 apk (extra "url") 到应用的外部文件目录，下载完成后打开安装
 */
public class DownApkService extends IntentService {

    public DownApkService() {
        super("DownApkService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File apk = new File(getExternalFilesDir(null), "scan.apk");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(intent.getStringExtra("url")).build()).execute();
             InputStream in = response.body().byteStream();
             OutputStream out = new FileOutputStream(apk)) {
            // Checked after the file stream is opened, so a failed response leaves scan.apk empty;
            // the return in the catch then skips the install.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            KLog.e(e);
            // Any failure, from the network or the file, ends here without installing.
            return;
        }
        // The authority must match a provider declared as the package name plus .fileprovider.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        // NEW_TASK is needed because the activity is started from a service context.
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
