/**
 * Stand-in for HZCameraManager of the Hozo 360 camera library (com.hozo.camera.library), which
 * no registry serves. The real one drives the camera over its Wi-Fi; this one is a simulated
 * camera inside the app: it "stores" its photos in the folder HZCamera of the phone's storage, takePhoto
 * draws a small 2:1 panorama-shaped JPEG there, the battery drops one percent per photo, and
 * the free space is that of the real storage. Callbacks arrive on a background thread.
 */
package com.hozo.camera.library.cameramanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HZCameraManager {
    private static final int PHOTO_WIDTH = 1024;
    private static final int PHOTO_HEIGHT = 512;
    private static final HZCameraManager INSTANCE = new HZCameraManager();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private volatile boolean mConnected;
    private int mBatteryPercent = 100;

    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(String message);
    }

    public static HZCameraManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** 相机存储 */
    private static File storage() {
        return new File(Environment.getExternalStorageDirectory(), "HZCamera");
    }

    public void connect(Callback<Void> callback) {
        mExecutor.execute(() -> {
            if (storage().isDirectory() || storage().mkdirs()) {
                mConnected = true;
                callback.onSuccess(null);
            } else {
                callback.onFailure("camera storage unavailable");
            }
        });
    }

    /** Takes a photo; the result is its path in the camera's storage. */
    public void takePhoto(Callback<String> callback) {
        run(callback, () -> {
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File photo = new File(storage(), "HZ_" + time + ".JPG");
            Bitmap bitmap = drawPanorama(time);
            try (OutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                bitmap.recycle();
            }
            mBatteryPercent = Math.max(0, mBatteryPercent - 1);
            return photo.getAbsolutePath();
        });
    }

    /** Copies a photo out of the camera's storage; the result is localPath. */
    public void downloadFile(String remotePath, String localPath, Callback<String> callback) {
        run(callback, () -> {
            try (InputStream in = new FileInputStream(remotePath); OutputStream out = new FileOutputStream(localPath)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            return localPath;
        });
    }

    public void getSystemInfo(Callback<HZSystemInfoModel> callback) {
        run(callback, () -> {
            StatFs fs = new StatFs(storage().getAbsolutePath());
            HZSystemInfoModel info = new HZSystemInfoModel();
            info.mBatteryPercent = mBatteryPercent;
            info.mMemoryFreeSpacePercent = (int) (fs.getAvailableBlocksLong() * 100 / fs.getBlockCountLong());
            return info;
        });
    }

    public void deleteAllFiles(Callback<Void> callback) {
        run(callback, () -> {
            File[] files = storage().listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.delete()) {
                        throw new IOException("cannot delete " + file.getName());
                    }
                }
            }
            return null;
        });
    }

    /** Turns the lens back to its start position; the simulated camera has nothing to turn. */
    public void resetPosition(Callback<Void> callback) {
        run(callback, () -> null);
    }

    private interface Task<T> {
        T run() throws IOException;
    }

    private <T> void run(Callback<T> callback, Task<T> task) {
        mExecutor.execute(() -> {
            if (!mConnected) {
                callback.onFailure("camera not connected");
                return;
            }
            T result;
            try {
                result = task.run();
            } catch (IOException e) {
                callback.onFailure(e.getMessage());
                return;
            }
            callback.onSuccess(result);
        });
    }

    /** 天空渐变、地面、经纬网格和拍摄时间 */
    private static Bitmap drawPanorama(String time) {
        Bitmap bitmap = Bitmap.createBitmap(PHOTO_WIDTH, PHOTO_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0, 0, 0, PHOTO_HEIGHT / 2f, 0xFF3A7BD5, 0xFFBBDDFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, PHOTO_WIDTH, PHOTO_HEIGHT / 2f, paint);
        paint.setShader(null);
        paint.setColor(0xFF7A6A55);
        canvas.drawRect(0, PHOTO_HEIGHT / 2f, PHOTO_WIDTH, PHOTO_HEIGHT, paint);
        paint.setColor(Color.WHITE);
        for (int x = 0; x <= PHOTO_WIDTH; x += PHOTO_WIDTH / 8) {
            canvas.drawLine(x, 0, x, PHOTO_HEIGHT, paint);
        }
        for (int y = 0; y <= PHOTO_HEIGHT; y += PHOTO_HEIGHT / 4) {
            canvas.drawLine(0, y, PHOTO_WIDTH, y, paint);
        }
        paint.setTextSize(32);
        canvas.drawText(time, 24, PHOTO_HEIGHT / 2f - 16, paint);
        return bitmap;
    }
}
