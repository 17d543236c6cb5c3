/*
 * Deletes single files, cached pictures and whole folder trees, returning early on empty paths and
 * ignoring whether each delete succeeded. deleteFiles turns each non-empty url into its cache path
 * with Directories.getCachedFilePath and passes it to deleteFile. deleteFile removes plain files
 * only.
 */
package com.baidu.cloud.gallery.util;

import android.text.TextUtils;

import com.baidu.cloud.gallery.lib.Directories;

import java.io.File;

public class FileDelete {

    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File f = new File(path);
        if (f.isFile()) {
            f.delete();
        }
    }

    /**
     * Deletes the files cached on this phone for the given picture urls.
     */
    public static void deleteFiles(String[] urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                deleteFile(Directories.getCachedFilePath(url));
            }
        }
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static void deleteFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteRecursively(new File(path));
    }

    /**
     * Children are deleted first because File.delete removes a directory only when it is empty.
     * For a plain file, listFiles returns null, so the file is deleted directly.
     */
    private static void deleteRecursively(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        f.delete();
    }
}
