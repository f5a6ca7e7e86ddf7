/*
 * Opens or creates the SQLite database file_download.db and defines the one table that holds one
 * row per download. Each row stores the download id, total and completed sizes, URL, save
 * directory, file name and status code. SQLiteOpenHelper calls onCreate only when the database
 * file is first created, and onCreate builds the table through createTable.
 */
package app.callshow.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "file_download.db";


    /**
     * Column names are used only to build the schema below, and the row key is the download id
     * stored as text.
     */
    private final String TABLE_NAME = "table_download";
    private final String TABLE_PRIMARY_KEY = "DOWNLOAD_ID";
    private final String TOTAL_SIZE = "TOTAL_SIZE";
    private final String COMPLETED_SIZE = "COMPLETED_SIZE";
    private final String URL_ADDRESS = "URL";
    private final String FILE_SAVE_DIR = "SAVE_DIR_PATH";
    private final String FILE_NAME = "FILE_NAME";
    private final String FILE_DOWNLOAD_STATUS = "DOWNLOAD_STATUS";

    public DownloadDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Builds the CREATE TABLE statement from the column constants. With ifNotExists false, as
     * onCreate passes it, running this on a table that already exists makes execSQL throw an
     * SQLException.
     */
    public void createTable(SQLiteDatabase db, String tableName, boolean ifNotExists) {
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") +
                tableName + "("
                + TABLE_PRIMARY_KEY + " TEXT PRIMARY KEY NOT NULL ,"
                + TOTAL_SIZE + " INTEGER,"
                + COMPLETED_SIZE + " INTEGER,"
                + URL_ADDRESS + " TEXT,"
                + FILE_SAVE_DIR + " TEXT,"
                + FILE_NAME + " TEXT,"
                + FILE_DOWNLOAD_STATUS + " INTEGER);";
        db.execSQL(sql);
    }
}
