/*
 * Keeps one open SQLiteDatabase per file name in a map, and the synchronized getDatabase guards
 * it. A name missing from the databases folder is first filled by a byte copy from assets. If that
 * fails, its SQL script is run into a temporary file, which is then renamed into place. A file
 * already on disk is opened as it is and never refreshed from assets. getManager returns null
 * until initManager has run.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens databases that ship in assets/. A database named "x.sqlite" is copied from assets/x.sqlite
 * when that file is there; otherwise it is built once from the SQL script assets/x.sql
 * (statements end with ";" at the end of a line, lines starting with "--" are comments). The
 * result is kept in the app's databases folder and opened from there afterwards.
 */
public class AssetsDatabaseManager {
    /**
     * Set by the first initManager call only; later calls with another context are ignored.
     */
    private static AssetsDatabaseManager manager = null;

    private final Context context;
    private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private AssetsDatabaseManager(Context context) {
        // Keeps the application context when there is one, so a passed Activity is not held by
        // this long-lived singleton.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void initManager(Context context) {
        if (manager == null) {
            manager = new AssetsDatabaseManager(context);
        }
    }

    public static AssetsDatabaseManager getManager() {
        return manager;
    }

    /**
     * The open database, or null when it can neither be copied nor built.
     */
    public synchronized SQLiteDatabase getDatabase(String dbFile) {
        SQLiteDatabase db = databases.get(dbFile);
        // A cached database that was closed elsewhere falls through, is reopened from its file and
        // replaces the map entry.
        if (db != null && db.isOpen()) {
            return db;
        }
        File file = context.getDatabasePath(dbFile);
        // Short-circuit order: an existing file skips both steps, and the script is tried only
        // when the asset copy fails, e.g. when assets has no file with exactly this name.
        if (!file.exists() && !copyFromAssets(dbFile, file) && !buildFromScript(dbFile, file)) {
            return null;
        }
        // Opened read-write, so changes are kept in the copy under the databases folder, not in
        // assets.
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        databases.put(dbFile, db);
        return db;
    }

    private boolean copyFromAssets(String dbFile, File target) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(dbFile);
            target.getParentFile().mkdirs();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            // Removes a partly written copy so the next call does not open a truncated file as if
            // it were complete.
            target.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private boolean buildFromScript(String dbFile, File target) {
        // Replaces only the last extension: "stock.sqlite" and "stock" both look for "stock.sql",
        // and "a.b.sqlite" looks for "a.b.sql".
        String base = dbFile.contains(".") ? dbFile.substring(0, dbFile.lastIndexOf('.')) : dbFile;
        File temp = new File(target.getPath() + ".tmp");
        InputStream in = null;
        SQLiteDatabase db = null;
        try {
            in = context.getAssets().open(base + ".sql");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            target.getParentFile().mkdirs();
            // Clears a temp file left by an earlier failed build, so the script runs on an empty
            // database.
            temp.delete();
            db = SQLiteDatabase.openOrCreateDatabase(temp, null);
            // One transaction wraps the whole script; when a statement throws, endTransaction in
            // the catch runs without setTransactionSuccessful and rolls everything back.
            db.beginTransaction();
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.length() == 0 || trimmed.startsWith("--")) {
                    continue;
                }
                // The untrimmed line is kept with its newline so a statement can span several
                // lines. It runs only once a line ends in ";", so text after the last such line is
                // not executed, and a "--" not at the start of a line stays in the SQL.
                statement.append(line).append('\n');
                if (trimmed.endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            // Closed before the rename so the file is complete on disk; nulling db stops the catch
            // block from ending or closing it a second time.
            db.close();
            db = null;
            // Renamed only when complete, so a failed build is tried again next time.
            return temp.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Exception ignored) {
                }
            }
            temp.delete();
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
