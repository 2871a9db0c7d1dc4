/*
 * Measures and empties the app's internal cache dir and, when external storage is mounted, the
 * external one. Both public methods walk the same array from cacheDirs, so they always cover the
 * same dirs. getTotalCacheSize adds up file lengths recursively and formats the total.
 * clearAllCache deletes each dir's contents but keeps the dirs themselves.
 */
package com.alvara.library.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache dirs (internal, and external when mounted).
 */
public class CacheDataManager {

    /**
     * Total size as text, e.g. "0K", "12.50KB", "3.20MB".
     */
    public static String getTotalCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += getFolderSize(dir);
        }
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        for (File dir : cacheDirs(context)) {
            File[] children = dir.listFiles();
            // listFiles gives null for a missing or unreadable dir, which is then skipped.
            if (children == null) continue;
            for (File child : children) {
                if (child.isDirectory()) {
                    FileUtil.deleteDirectory(child.getPath());
                } else {
                    child.delete();
                }
            }
        }
    }

    private static File[] cacheDirs(Context context) {
        File external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir() : null;
        return external == null ? new File[]{context.getCacheDir()}
                : new File[]{context.getCacheDir(), external};
    }

    private static long getFolderSize(File file) {
        File[] children = file.listFiles();
        // A plain file makes listFiles return null, so it counts as its own length.
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static String formatSize(long size) {
        double kb = size / 1024.0;
        // Anything under 1024 bytes reads "0K". For example, 3355443 bytes is 3276.8 KB, which
        // prints as "3.20MB". Locale.US keeps the decimal separator a dot.
        if (kb < 1) return "0K";
        if (kb < 1024) return String.format(Locale.US, "%.2fKB", kb);
        double mb = kb / 1024;
        if (mb < 1024) return String.format(Locale.US, "%.2fMB", mb);
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }
}
