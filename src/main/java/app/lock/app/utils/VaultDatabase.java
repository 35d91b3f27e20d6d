/*
 * Wraps the app's SQLite file in four tables: image folders, video folders, hidden files and
 * break-in alerts. The image and video folder methods pass a table name to shared private helpers,
 * which build column names from it. Hidden files point at a folder by its name and type rather
 * than by ID, so renaming a folder and moving its file rows are separate calls. Query methods
 * return open cursors that the caller must close, and each write opens the writable database on
 * its own call.
 */
package app.lock.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The vault's database: image and video folders, the hidden files in them and the break-in
 * alerts. Hidden files belong to a folder by its name and type.
 */
public class VaultDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "vault.db";
    /**
     * At version 1, onCreate builds all four tables the first time the file is opened.
     */
    private static final int DATABASE_VERSION = 1;

    public VaultDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each folder table names its columns as the table name followed by ColumnID or Name; the
        // private helpers rely on that pattern.
        db.execSQL("CREATE TABLE FoldersTableImages (FoldersTableImagesColumnID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "FoldersTableImagesName TEXT)");
        db.execSQL("CREATE TABLE FoldersTableVideos (FoldersTableVideosColumnID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "FoldersTableVideosName TEXT)");
        // HiddenFilesNewName holds the file's path inside the vault, and HiddenFilesOriginalName
        // holds the path it was moved from.
        db.execSQL("CREATE TABLE HiddenFiles (HiddenFilesColumnID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "HiddenFilesNewName TEXT, HiddenFilesOriginalName TEXT, HiddenFilesFolderName TEXT, HiddenFilesType TEXT)");
        db.execSQL("CREATE TABLE BreakInAlerts (BreakInAlertsColumnID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "BreakInAlertsAppName TEXT, BreakInAlertsDate TEXT, BreakInAlertsImagePath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each call inserts a new row; the date is stored as the text given.
     */
    public void addBreakInAlert(String appName, String date, String imagePath) {
        ContentValues values = new ContentValues();
        values.put("BreakInAlertsAppName", appName);
        values.put("BreakInAlertsDate", date);
        values.put("BreakInAlertsImagePath", imagePath);
        getWritableDatabase().insert("BreakInAlerts", null, values);
    }

    // Image folders, in the order they were made
    public Cursor getImageFolders() {
        return getFolders("FoldersTableImages");
    }

    public void addImageFolder(String name) {
        addFolder("FoldersTableImages", name);
    }

    public void renameImageFolder(String id, String name) {
        renameFolder("FoldersTableImages", id, name);
    }

    public void deleteImageFolder(String id) {
        deleteFolder("FoldersTableImages", id);
    }

    /**
     * Checks image folders only; videoFolderExists covers the video table.
     */
    public boolean folderExists(String name) {
        return folderExists("FoldersTableImages", name);
    }

    // Video folders, in the order they were made
    public Cursor getVideoFolders() {
        return getFolders("FoldersTableVideos");
    }

    public void addVideoFolder(String name) {
        addFolder("FoldersTableVideos", name);
    }

    public void renameVideoFolder(String id, String name) {
        renameFolder("FoldersTableVideos", id, name);
    }

    public void deleteVideoFolder(String id) {
        deleteFolder("FoldersTableVideos", id);
    }

    public boolean videoFolderExists(String name) {
        return folderExists("FoldersTableVideos", name);
    }

    /**
     * The type is matched later against the fileType of the reading screen,
     * AppConstants.IMAGE_TYPE or VIDEO_FILE_TYPE.
     */
    public void addHiddenFile(String newPath, String originalPath, String folderName, String type) {
        ContentValues values = new ContentValues();
        values.put("HiddenFilesNewName", newPath);
        values.put("HiddenFilesOriginalName", originalPath);
        values.put("HiddenFilesFolderName", folderName);
        values.put("HiddenFilesType", type);
        getWritableDatabase().insert("HiddenFiles", null, values);
    }

    // The folder's hidden files of that type, in the order they were hidden
    public Cursor getHiddenFiles(String folderName, String type) {
        return getReadableDatabase().query("HiddenFiles", null, "HiddenFilesFolderName = ? AND HiddenFilesType = ?",
                new String[]{folderName, type}, null, null, "HiddenFilesColumnID");
    }

    /**
     * Deletes by the in-vault path, so every row with that path is removed.
     */
    public void deleteHiddenFile(String newPath) {
        getWritableDatabase().delete("HiddenFiles", "HiddenFilesNewName = ?", new String[]{newPath});
    }

    // Puts every hidden file of that type in folder from into folder to
    public void moveFolderFiles(String from, String to, String type) {
        // Only rows of the given type move, so an image folder and a video folder with the same
        // name keep their files apart. Example: moving Trips to Travel for Images changes only the
        // image rows filed under Trips.
        ContentValues values = new ContentValues();
        values.put("HiddenFilesFolderName", to);
        getWritableDatabase().update("HiddenFiles", values, "HiddenFilesFolderName = ? AND HiddenFilesType = ?",
                new String[]{from, type});
    }

    private Cursor getFolders(String table) {
        // Sorting by the autoincrement ID gives creation order; the cursor is left open for the
        // caller.
        return getReadableDatabase().query(table, null, null, null, null, null, table + "ColumnID");
    }

    private void deleteFolder(String table, String id) {
        // Deleting a folder row leaves its HiddenFiles rows untouched.
        getWritableDatabase().delete(table, table + "ColumnID = ?", new String[]{id});
    }

    /**
     * Does not check for an existing name; folderExists can be called first.
     */
    private void addFolder(String table, String name) {
        ContentValues values = new ContentValues();
        // Builds the column name from the table, e.g. FoldersTableVideos gives
        // FoldersTableVideosName.
        values.put(table + "Name", name);
        getWritableDatabase().insert(table, null, values);
    }

    private void renameFolder(String table, String id, String name) {
        ContentValues values = new ContentValues();
        values.put(table + "Name", name);
        // Updates only the folder row; moveFolderFiles must be called with the old and new names
        // to keep its files attached.
        getWritableDatabase().update(table, values, table + "ColumnID = ?", new String[]{id});
    }

    private boolean folderExists(String table, String name) {
        Cursor cursor = getReadableDatabase().query(table, null, table + "Name = ?", new String[]{name}, null, null, null);
        // Any matching row counts; the cursor is closed here because only the count is returned.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }
}
