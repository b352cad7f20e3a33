/*
 * Deletes a directory tree depth first and stops at the first entry that cannot be removed.
 */
package com.lorrabex.scan.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 删除目录及其下所有文件
     *
     * @return 是否全部删除成功
     */
    public static boolean deleteDirectory(File dir) {
        // listFiles returns null when dir is not a readable directory; only dir itself is then
        // deleted, which also removes a plain file.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Returns at the first failure and leaves the remaining entries in place.
                    if (!deleteDirectory(file)) {
                        return false;
                    }
                } else if (!file.delete()) {
                    return false;
                }
            }
        }
        // dir is deleted last because a directory must be empty before it can be removed.
        return dir.delete();
    }
}
