/*
 * Measures and empties the app's internal cache tree and, when it is available (non-null), the
 * external one, walking each tree recursively.
 */
package com.vellator.quchuan.utils;

import android.content.Context;

import java.io.File;

public class ClearDataManager {
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        // Below 1 MiB the size is shown in whole KiB, truncated, so 1536 bytes gives "1K"; above
        // that it is MiB with two decimals, so 1572864 gives "1.50M".
        if (size < 1024 * 1024) {
            return size / 1024 + "K";
        }
        return String.format("%.2fM", size / 1024.0 / 1024.0);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        long size = 0;
        // listFiles gives null for a non-directory or an I/O error, which counts as zero.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f);
                }
                // Subfolders are emptied first because File.delete fails on a non-empty directory;
                // the top cache folders themselves are kept.
                f.delete();
            }
        }
    }
}
