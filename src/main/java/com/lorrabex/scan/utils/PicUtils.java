/*
 * Asks the media scanner to index one saved file so gallery apps can list it.
 */
package com.lorrabex.scan.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.net.URLConnection;

/**
 * 图片工具
 */
public class PicUtils {

    /**
     * 让系统扫描新保存的图片，使相册里能看到；类型按文件名判断
     */
    public static void refreshSystemPhotos(Context context, File file, String fileName) {
        // The MIME type is guessed from fileName, not from file; an unknown extension gives a null
        // type.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{URLConnection.guessContentTypeFromName(fileName)}, null);
    }
}
