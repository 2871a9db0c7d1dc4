package com.alvara.library.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Deletes a directory with everything in it. False when it is not a directory or something
     * could not be deleted.
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() && delete(dir);
    }

    private static boolean delete(File file) {
        boolean ok = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= delete(child);
            }
        }
        return file.delete() && ok;
    }
}
