// Stand-in for the MiTV advertise system app's provider: advert rows by id under /recommended/{id}, kept as inserted.
package com.xiaomi.mitv.advertise.common.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MIUIADProvider extends ContentProvider {
    public static final String AUTHORITY = "com.xiaomi.mitv.advertise.common.provider.MIUIADProvider";
    private static final String[] COLUMNS = {"recommended_blob", "recommended_blob_1", "recommended_blob_2",
            "recommended_blob_3", "recommended_blob_4", "recommended_intent", "recommended_duration", "recommended_video"};

    private final Map<Long, ContentValues> mRows = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        ContentValues row = mRows.get(ContentUris.parseId(uri));
        if (row != null) {
            Object[] values = new Object[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                values[i] = row.get(COLUMNS[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Stores the row of /recommended/{id}, replacing an earlier one. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mRows.put(ContentUris.parseId(uri), new ContentValues(values));
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mRows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return insert(uri, values) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
