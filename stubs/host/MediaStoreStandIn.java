// Stand-in for the host's media provider (Android's MediaStore, authority "media"), whose
// Robolectric version never sees files written with java.io. It is registered for "media" by
// the start command and the tests (not by the app's manifest) and answers from the real files
// under Environment.getExternalStorageDirectory(), walked again at every call:
// - query: one row per file (directories are not listed); the caller's projection, selection,
//   selection args and sort order are applied by SQLite to an in-memory table of those rows.
// - update: a new _display_name renames the file within its folder; is_pending is accepted and
//   ignored.
// - delete: deletes the file(s) on disk.
// Any media URI is accepted and means "all files"; a trailing numeric segment is the row's _id.
// Ids are kept per path for the life of the process, in order of first sight.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Files.FileColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {

    private static final String TABLE = "files";

    private static final Map<String, Long> idsByPath = new HashMap<>();
    private static long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = indexOfFiles();
        try (Cursor rows = db.query(TABLE, projection, withId(uri, selection),
                withId(uri, selectionArgs), null, null, sortOrder)) {
            MatrixCursor result = copyOf(rows);
            if (getContext() != null) {
                result.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return result;
        } finally {
            db.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        Long id = idOf(uri);
        if (id == null) {
            return null;
        }
        List<File> files = matches(uri, null, null);
        return files.isEmpty() ? null : mimeTypeOf(files.get(0));
    }

    /** Files appear by being written to disk, so nothing is inserted here. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (File file : matches(uri, selection, selectionArgs)) {
            if (file.delete()) {
                forget(file.getAbsolutePath());
                count++;
            }
        }
        notifyChange(uri, count);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String newName = values == null ? null : values.getAsString(FileColumns.DISPLAY_NAME);
        int count = 0;
        for (File file : matches(uri, selection, selectionArgs)) {
            if (newName != null && !newName.equals(file.getName())) {
                File renamed = new File(file.getParentFile(), newName);
                if (renamed.exists() || !file.renameTo(renamed)) {
                    continue;
                }
                moveId(file.getAbsolutePath(), renamed.getAbsolutePath());
            }
            count++;
        }
        notifyChange(uri, count);
        return count;
    }

    // ---- the in-memory index ----

    /** A new in-memory database whose "files" table holds one row per file on external storage. */
    private static SQLiteDatabase indexOfFiles() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + FileColumns._ID + " INTEGER PRIMARY KEY, "
                + FileColumns.DATA + " TEXT, "
                + FileColumns.DISPLAY_NAME + " TEXT, "
                + FileColumns.TITLE + " TEXT, "
                + FileColumns.MIME_TYPE + " TEXT, "
                + FileColumns.SIZE + " INTEGER, "
                + FileColumns.DATE_ADDED + " INTEGER, "
                + FileColumns.DATE_MODIFIED + " INTEGER, "
                + FileColumns.BUCKET_DISPLAY_NAME + " TEXT, "
                + FileColumns.BUCKET_ID + " INTEGER, "
                + FileColumns.IS_PENDING + " INTEGER)");
        List<File> files = new ArrayList<>();
        collectFiles(Environment.getExternalStorageDirectory(), files);
        db.beginTransaction();
        try {
            for (File file : files) {
                db.insert(TABLE, null, rowOf(file));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return db;
    }

    private static void collectFiles(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, out);
            } else if (child.isFile()) {
                out.add(child);
            }
        }
    }

    private static ContentValues rowOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        long modifiedSeconds = file.lastModified() / 1000;
        File parent = file.getParentFile();
        ContentValues row = new ContentValues();
        row.put(FileColumns._ID, idForPath(file.getAbsolutePath()));
        row.put(FileColumns.DATA, file.getAbsolutePath());
        row.put(FileColumns.DISPLAY_NAME, name);
        row.put(FileColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
        row.put(FileColumns.MIME_TYPE, mimeTypeOf(file));
        row.put(FileColumns.SIZE, file.length());
        row.put(FileColumns.DATE_ADDED, modifiedSeconds);
        row.put(FileColumns.DATE_MODIFIED, modifiedSeconds);
        row.put(FileColumns.BUCKET_DISPLAY_NAME, parent == null ? null : parent.getName());
        row.put(FileColumns.BUCKET_ID, parent == null ? 0 : parent.getAbsolutePath().hashCode());
        row.put(FileColumns.IS_PENDING, 0);
        return row;
    }

    private static String mimeTypeOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /** The files a URI (with an optional trailing id) and a selection point at. */
    private static List<File> matches(Uri uri, String selection, String[] selectionArgs) {
        List<File> files = new ArrayList<>();
        SQLiteDatabase db = indexOfFiles();
        try (Cursor rows = db.query(TABLE, new String[]{FileColumns.DATA},
                withId(uri, selection), withId(uri, selectionArgs), null, null, null)) {
            while (rows.moveToNext()) {
                files.add(new File(rows.getString(0)));
            }
        } finally {
            db.close();
        }
        return files;
    }

    /** The caller's selection, narrowed to the id at the end of the URI if there is one. */
    private static String withId(Uri uri, String selection) {
        if (idOf(uri) == null) {
            return selection;
        }
        String byId = FileColumns._ID + " = ?";
        return selection == null || selection.trim().isEmpty()
                ? byId : byId + " AND (" + selection + ")";
    }

    /** The caller's selection args, with the id at the end of the URI first if there is one. */
    private static String[] withId(Uri uri, String[] selectionArgs) {
        Long id = idOf(uri);
        if (id == null) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(id));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    private static Long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
    }

    /** Copies the rows so the database can be closed before the cursor is handed out. */
    private static MatrixCursor copyOf(Cursor rows) {
        MatrixCursor copy = new MatrixCursor(rows.getColumnNames(), rows.getCount());
        while (rows.moveToNext()) {
            Object[] values = new Object[rows.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                switch (rows.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        values[i] = null;
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        values[i] = rows.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        values[i] = rows.getDouble(i);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        values[i] = rows.getBlob(i);
                        break;
                    default:
                        values[i] = rows.getString(i);
                }
            }
            copy.addRow(values);
        }
        return copy;
    }

    private void notifyChange(Uri uri, int count) {
        if (count > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    // ---- ids that stay with a path ----

    private static synchronized long idForPath(String path) {
        Long id = idsByPath.get(path);
        if (id == null) {
            id = nextId++;
            idsByPath.put(path, id);
        }
        return id;
    }

    private static synchronized void moveId(String oldPath, String newPath) {
        Long id = idsByPath.remove(oldPath);
        if (id != null) {
            idsByPath.put(newPath, id);
        }
    }

    private static synchronized void forget(String path) {
        idsByPath.remove(path);
    }
}
