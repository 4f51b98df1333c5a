/*
 * Counts the bytes held by a file or a whole folder tree, and turns a byte count into a short text
 * with a B, KB, MB or GB suffix.
 */
package com.bramebex.gridsplus.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtils {

    /**
     * Total bytes of the files under the folder (a plain file counts itself).
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null when a folder cannot be read, so such a folder adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Recursion walks every subfolder, and only plain files add their length.
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * "0B", "12.5KB", "3.2MB", "1.05GB".
     */
    public static String formatFileSize(long size) {
        // #.## keeps at most two decimals and drops trailing zeros, so 1536 bytes gives 1.5KB.
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        // Everything from 1 GB up stays in GB, however large.
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
