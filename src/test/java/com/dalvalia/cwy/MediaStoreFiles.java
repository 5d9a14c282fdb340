/*
 * Stands in for the media provider with an in-memory SQLite table named files, so a module's query
 * (columns, selection, sort order) runs as real SQL. install() registers it under the media
 * authority, then add() fills rows; only reads are served and every write call throws.
 */
package com.dalvalia.cwy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The device's media store ("media" provider) for tests: a files table in SQLite, so the SQL that
 * the file search sends runs for real. Register with {@link #install()}, then {@link #add}.
 */
public class MediaStoreFiles extends ContentProvider {
    private SQLiteDatabase db;

    public static MediaStoreFiles install() {
        return Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each provider made by install() starts with
        // an empty table.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (title text, _size integer, _data text, date_added integer, mime_type text)");
        return true;
    }

    public void add(File file, String mimeType, long dateAddedSeconds) {
        ContentValues row = new ContentValues();
        String name = file.getName();
        // The title is the name without its last extension, e.g. plan.doc gives plan and a.b.txt
        // gives a.b; a name with no dot stays whole.
        row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("_size", file.length());
        row.put("_data", file.getAbsolutePath());
        row.put("date_added", dateAddedSeconds);
        row.put("mime_type", mimeType);
        db.insert("files", null, row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is ignored: every query goes to the one files table, with projection, selection,
        // arguments and sort order passed on as given.
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
