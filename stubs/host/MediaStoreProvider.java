/*
 * Stand-in for the phone's media provider (MediaStore, authority "media"), which Robolectric
 * lacks: it serves the images found under a folder (the external storage) as the
 * MediaStore.Images table, one bucket per directory (hidden and .nomedia folders left out). The start harness and the tests register it.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table lives in an in-memory database, so it starts empty with each provider and is
        // filled by scan(); the phone's provider keeps its tables on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, orientation INTEGER DEFAULT 0, _size INTEGER,"
                + " mime_type TEXT, width INTEGER, height INTEGER)");
        return true;
    }

    /** Brings the table in line with the image files on the storage. */
    private void scan() {
        Set<String> seen = new HashSet<>();
        scan(Environment.getExternalStorageDirectory(), seen);
        Cursor c = db.query(TABLE, new String[] {"_data"}, null, null, null, null, null);
        while (c.moveToNext()) {
            if (!seen.contains(c.getString(0))) db.delete(TABLE, "_data = ?", new String[] {c.getString(0)});
        }
        c.close();
    }

    /** Hidden folders and folders with a .nomedia file are skipped, as the phone's media scanner does. */
    private void scan(File dir, Set<String> seen) {
        File[] files = dir.listFiles();
        if (files == null || dir.getName().startsWith(".") || new File(dir, ".nomedia").exists()) return;
        for (File f : files) {
            if (f.isDirectory()) {
                scan(f, seen);
                continue;
            }
            String name = f.getName().toLowerCase(Locale.US);
            String mime = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                    : name.endsWith(".gif") ? "image/gif" : null;
            if (mime == null) continue;
            seen.add(f.getAbsolutePath());
            if (count("_data = ? AND _size = " + f.length(), f.getAbsolutePath()) > 0) continue;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            if (f.length() > 0) BitmapFactory.decodeFile(f.getAbsolutePath(), o); // a camera's target is empty until written
            // Orientation is never read and keeps its default 0, where the phone's media scanner
            // takes it from a JPEG's EXIF data.
            ContentValues v = new ContentValues();
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", f.getName());
            v.put("title", f.getName().replaceFirst("\\.[^.]*$", ""));
            v.put("bucket_id", String.valueOf(f.getParentFile().getAbsolutePath().toLowerCase(Locale.US).hashCode()));
            v.put("bucket_display_name", f.getParentFile().getName());
            v.put("datetaken", f.lastModified());
            v.put("date_added", f.lastModified() / 1000);
            v.put("date_modified", f.lastModified() / 1000);
            v.put("_size", f.length());
            v.put("mime_type", mime);
            v.put("width", o.outWidth);
            v.put("height", o.outHeight);
            // a file written since the last scan (a camera shot) keeps its row and id
            if (db.update(TABLE, v, "_data = ?", new String[] {f.getAbsolutePath()}) == 0) db.insert(TABLE, null, v);
        }
    }

    private long count(String where, String arg) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + where, new String[] {arg});
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    private static String where(Uri uri, String selection) {
        // Only a numeric last segment counts; the volume in the uri (internal or external) is
        // ignored, so every uri reads the one table built from the external storage, unlike the
        // phone's provider, which keeps each volume apart.
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        if (id == null || !id.matches("\\d+")) return selection;
        return "_id = " + Long.parseLong(id) + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        scan();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE);
        return qb.query(db, projection, where(uri, selection), args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        // Every uri, one ending in an id included, gets the directory type here, where the phone's
        // provider answers an item type for a single image.
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(TABLE, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Deleting a row deletes its file, as the phone's provider does. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        scan();
        Cursor c = db.query(TABLE, new String[] {"_data"}, where(uri, selection), args, null, null, null);
        while (c.moveToNext()) new File(c.getString(0)).delete();
        c.close();
        return db.delete(TABLE, where(uri, selection), args);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        scan();
        return db.update(TABLE, values, where(uri, selection), args);
    }

    /** MediaStore.scanFile ("scan_file"): the file's content uri. */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) return super.call(method, arg, extras);
        scan();
        Bundle out = new Bundle();
        Cursor c = db.query(TABLE, new String[] {"_id"}, "_data = ?", new String[] {arg}, null, null, null);
        if (c.moveToFirst()) out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
        c.close();
        return out;
    }
}
