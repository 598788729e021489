/*
 * Fakes a media content provider. insert stores a copy of the values under the next id and returns
 * the uri with that id appended, update merges values into the row, delete removes it, and query
 * builds a MatrixCursor over all rows. An item's bytes are not kept in its row: file(id) names a
 * cache file for each id, which a test fills through the resolver's stream suppliers. query
 * reports that file's path and length as DATA and SIZE.
 */
package top.ralravex.script.js;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's media store for tests (Robolectric has none): rows in memory, each item's bytes in
 * a file of its own (the
 * test hands its streams to the content resolver).
 */
public class MediaProviderFake extends ContentProvider {
    /**
     * Keeps insertion order, so query lists items in the order they were added; tests read it
     * directly to check stored columns.
     */
    final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    /**
     * Ids start at 1 and are never reused, even after delete.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    File file(long id) {
        return new File(getContext().getCacheDir(), "media-" + id);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        // Stores a copy, so later changes to the caller's ContentValues do not reach the row.
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // parseId reads the uri's last segment; an unknown id updates nothing and gives 0.
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return rows.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // selection, args and sortOrder are not used, so every row is returned; the cursor's
        // columns are exactly the projection.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns._ID:
                        values[i] = row.getKey();
                        break;
                    case MediaStore.MediaColumns.DATA:
                        values[i] = file(row.getKey()).getPath();
                        break;
                    case MediaStore.MediaColumns.SIZE:
                        values[i] = file(row.getKey()).length();
                        break;
                    default:
                        // Any other column comes from the stored values, and is null if never set.
                        values[i] = row.getValue().get(projection[i]);
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
