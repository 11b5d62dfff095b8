package com.welnelin.cubamessengerapp.utils;

import java.io.File;

/**
 * Folder deletion for the legacy logout (files are handled by app.media.FileUtils).
 */
public class FileUtils {

    /** Deletes the folder with everything in it; a missing folder is left alone. */
    public static void deleteDirectory(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child.getPath());
                } else {
                    app.media.FileUtils.deleteFile(child);
                }
            }
        }
        app.media.FileUtils.deleteFile(dir);
    }
}
