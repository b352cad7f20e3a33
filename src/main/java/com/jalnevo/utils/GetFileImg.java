/*
 * Local storage helpers rooted in a folder on external storage: they create a per-project
 * subfolder, write a bitmap as JPEG, and list JPG files from the photo folder, newest first. The
 * folder paths are public static non-final strings, so each method uses whatever value they hold
 * at the moment it is called.
 */
package com.jalnevo.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.jalnevo.bean.ImageRow;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地图片目录：项目文件夹 PROJECT_PATH/<项目>/<子目录>/，以及存放 theta 照片的 FILE_PATH。
 */
public class GetFileImg {
    /**
     * Evaluated once, when the class loads, from the external storage directory at that time.
     */
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlpcerFactory/";
    /** 所有项目所在的文件夹，以 "/" 结尾 */
    public static String PROJECT_PATH = BASE_PATH + "Projects/";
    /** theta 照片文件夹，以 "/" 结尾 */
    public static String FILE_PATH = BASE_PATH + "Theta/";

    /**
     * 建好 PROJECT_PATH/dirName/subDir 文件夹（含上级）。
     */
    public static File creatFile(String dirName, String subDir) {
        // PROJECT_PATH already ends in "/", so dirName "A" and subDir "B" give PROJECT_PATH +
        // "A/B". The File is returned whether or not mkdirs created it.
        File dir = new File(PROJECT_PATH + dirName + "/" + subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 把位图以 JPEG（质量 100）写到 path。
     */
    public static void saveBitmapToSD(Bitmap bitmap, String path) {
        // os starts as null so that finally closes only a stream that was actually opened. An
        // IOException from opening the path is printed and swallowed, so callers get no failure
        // signal.
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 列出 FILE_PATH 下的 JPG 照片，最新的在前。
     */
    public static List<ImageRow> getImagePathFromSD() {
        List<ImageRow> list = new ArrayList<>();
        File[] files = new File(FILE_PATH).listFiles();
        // listFiles returns null when the folder is missing or is not a directory; the caller then
        // gets an empty list.
        if (files == null) {
            return list;
        }
        // The comparator puts b before a, so the order is descending by lastModified and the
        // newest file comes first.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            // The match ignores case, so "IMG.JPG" is listed but "IMG.jpeg" is not; directories
            // are skipped.
            if (file.isFile() && file.getName().toLowerCase().endsWith(".jpg")) {
                ImageRow row = new ImageRow();
                row.setFileName(file.getName());
                row.setFilePath(file.getAbsolutePath());
                row.setIsPhoto(true);
                list.add(row);
            }
        }
        return list;
    }
}
