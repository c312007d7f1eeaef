/*
 * getPath branches on the Uri scheme. A file Uri answers its own path. A content Uri is queried
 * for the single DATA column, and the first row's value is answered. Any other scheme, a null
 * cursor or an empty result gives null.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a file: Uri, or the data column of a content: Uri; null when there is
 * none.
 */
public class MyUtil {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException when the
                        // provider's cursor lacks the DATA column.
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    // Runs even when the return above leaves the try, so the cursor is always
                    // closed.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
