/*
 * Helpers for files on the device: the size of a file or folder in a chosen unit, a MIME type
 * guessed from the file name, and the file-system path behind a file: or content: Uri. Sizes reuse
 * FileSizeUtils.getFolderSize, so a missing path gives 0 in any unit.
 */
package com.bramebex.gridsplus.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileSizeUtils2 {

    /**
     * Size of the file (or folder) at path in the given unit: 1 bytes, 2 KB, 3 MB.
     */
    public static double getFileSize(String path, int sizeType) {
        // Any sizeType other than 2 or 3 gives bytes; for example 3,145,728 bytes with type 3
        // gives 3.0.
        double size = FileSizeUtils.getFolderSize(new File(path));
        switch (sizeType) {
            case 2:
                return size / 1024;
            case 3:
                return size / (1024 * 1024);
            default:
                return size;
        }
    }

    /**
     * MIME type from the file's extension; the any-type wildcard when unknown.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        // Only the text after the last dot counts, so archive.tar.gz looks up gz; a name with no
        // dot keeps type null.
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            // Lower-casing makes PHOTO.JPG and photo.jpg look up the same extension.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        return type == null ? "*/*" : type;
    }

    /**
     * File system path of a file: or content: Uri (from the picker or the camera), null if unknown.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes are asked of the content resolver for the DATA column; any exception, such
        // as a provider without that column, is printed and the method ends in null.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early return with a
            // result.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
