/**
 * Stand-in for SDCardHelper of the project's MVPArms copy (com.jess.arms.utils), which no
 * registry serves: the path and the sizes (in MB) of the shared external storage.
 */
package com.jess.arms.utils;

import android.os.Environment;
import android.os.StatFs;

public class SDCardHelper {

    public static String getSDCardBaseDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** 总容量, MB */
    public static long getSDCardSize() {
        StatFs fs = new StatFs(getSDCardBaseDir());
        return fs.getBlockCountLong() * fs.getBlockSizeLong() / 1024 / 1024;
    }

    /** 可用容量, MB */
    public static long getSDCardFreeSize() {
        StatFs fs = new StatFs(getSDCardBaseDir());
        return fs.getAvailableBlocksLong() * fs.getBlockSizeLong() / 1024 / 1024;
    }
}
