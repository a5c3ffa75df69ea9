/*
 * Chooses by the kind of Uri: external-storage documents are mapped through their document id,
 * other content Uris are looked up in the provider's data column, and file Uris give their own
 * path. Anything else returns null.
 */
package com.syrevex.lb.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file path behind a picked Uri.
 */
public class SystemUtils {

    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // "primary:DCIM/a.mp4" names a file below the primary external storage.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Only the primary volume is mapped; a document on any other volume ends with null.
            if ("primary".equalsIgnoreCase(split[0])) {
                return SdcardUtils.getSdcardPath() + "/" + split[1];
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getRealPathFromURI(context, uri);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Asks the provider for the data column only. A null cursor or an empty result gives null,
        // and a cursor that was opened is always closed.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }
}
