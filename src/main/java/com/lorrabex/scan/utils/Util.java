/*
 * Static helpers for validating a price, checking the network (with a toast when offline, via
 * WiFiUtil.isOpenNetwork), reading an image's size from its file header, and copying a file. The
 * file helpers log an IOException instead of throwing it.
 */
package com.lorrabex.scan.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.lorrabex.scan.R;
import com.socks.library.KLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 通用工具
 */
public class Util {

    /**
     * 价格：正数，最多两位小数
     */
    public static boolean isValidPrice(String price) {
        // The null check runs first so matches never sees null, and the regex runs before
        // parseFloat so only digit strings are parsed; "12.5" passes, "1.234" and "-3" fail the
        // regex, and "0.00" passes the regex but fails the > 0 test.
        return price != null && price.matches("\\d+(\\.\\d{1,2})?") && Float.parseFloat(price) > 0;
    }

    /**
     * 检查网络，无网络时提示用户
     */
    public static boolean checkNetwork(Context context) {
        if (WiFiUtil.isOpenNetwork(context)) {
            return true;
        }
        Toast.makeText(context, R.string.no_network_connection, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 只读文件头得到图片宽高，不解码像素
     *
     * @return [0]宽 [1]高
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // The failure is only logged, so the returned array holds whatever the options fields
            // had, and callers can't tell a failure from the result alone.
            KLog.e(e);
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 复制文件，目标已存在时覆盖
     *
     * @return 是否复制成功
     */
    public static boolean copyFile(String srcPath, String destPath) {
        // FileOutputStream truncates an existing destination, and both streams close on every
        // path; an IOException midway returns false with the destination possibly partly written.
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            KLog.e(e);
            return false;
        }
    }
}
