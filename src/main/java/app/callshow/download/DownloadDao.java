/*
 * Persists download records in the SQLite table table_download and mirrors them in an in-memory
 * SparseArray keyed by each download id's hash code. The constructor loads every row into that
 * cache. After that, getById reads only from memory, while insert, update and delete change the
 * cache and the table together.
 */
package app.callshow.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.util.List;

/**
 * 下载 sqlite 数据库操作
 */

public class DownloadDao {

    public SQLiteDatabase database;
    /**
     * The key is downloadId.hashCode(), not the id string, so every lookup and write hashes the id
     * the same way; a null id throws when hashed.
     */
    public final SparseArray<DownloadEntity> cache = new SparseArray<>();

    public DownloadDao(Context context) {
        this.database = new DownloadDatabaseHelper(context).getWritableDatabase();
        loadAll();
    }

    /**
     * These column names must match the ones read back in loadAll.
     */
    public final ContentValues toContentValues(DownloadEntity info) {
        ContentValues cv = new ContentValues();
        cv.put("DOWNLOAD_ID", info.getDownloadId());
        cv.put("COMPLETED_SIZE", info.getCompletedSize());
        cv.put("TOTAL_SIZE", info.getTotalSize());
        cv.put("SAVE_DIR_PATH", info.getSaveDirPath());
        cv.put("URL", info.getUrl());
        cv.put("FILE_NAME", info.getFileName());
        cv.put("DOWNLOAD_STATUS", info.getDownloadStatus());
        return cv;
    }

    /**
     * Answers only from the cache filled by loadAll and by later writes; it never queries the
     * database, and it returns null for an unknown id.
     */
    public DownloadEntity getById(String downloadId) {

        return cache.get( downloadId.hashCode() );
    }

    public final void loadAll() {
        long start = System.currentTimeMillis();
        String sql = "SELECT * FROM table_download";
        Cursor cursor = database.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                DownloadEntity downloadEntity = new DownloadEntity();
                downloadEntity.setDownloadId(cursor.getString(cursor.getColumnIndex("DOWNLOAD_ID")));
                downloadEntity.setTotalSize(cursor.getLong(cursor.getColumnIndex("TOTAL_SIZE")));
                downloadEntity.setCompletedSize(cursor.getLong(cursor.getColumnIndex("COMPLETED_SIZE")));
                downloadEntity.setSaveDirPath(cursor.getString(cursor.getColumnIndex("SAVE_DIR_PATH")));
                downloadEntity.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
                downloadEntity.setFileName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));


                downloadEntity.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("DOWNLOAD_STATUS")));

                cache.put( downloadEntity.getDownloadId().hashCode(), downloadEntity );
            }
        } finally {
            // This runs in finally, so the cursor is closed and the elapsed milliseconds are
            // logged even if reading a row throws.
            cursor.close();
            long end = System.currentTimeMillis();
            Log.i("DownloadInfoDao",String.format("检索时间为：%d 毫秒",(end-start)));
        }
    }

    /**
     * The cache entry is removed even if no row matches; the result is true only when the SQL
     * delete removed at least one row.
     */
    public boolean delete(DownloadEntity downloadEntity) {
        cache.remove( downloadEntity.getDownloadId().hashCode() );
        return database.delete("table_download", "DOWNLOAD_ID = ?", new String[]{downloadEntity.getDownloadId()}) != 0;
    }

    public void insert(DownloadEntity downloadEntity){
        cache.put( downloadEntity.getDownloadId().hashCode(), downloadEntity );
        database.insert("table_download", null, toContentValues(downloadEntity));
    }

    public void update(DownloadEntity downloadEntity) {
        if (downloadEntity == null) {
            return;
        }
        // Whether the cache already holds this id decides between an SQL UPDATE of that row and a
        // fresh insert.
        if (getById(downloadEntity.getDownloadId()) != null) {
            cache.remove( downloadEntity.getDownloadId().hashCode() );
            cache.put( downloadEntity.getDownloadId().hashCode(), downloadEntity );
            database.update("table_download", toContentValues(downloadEntity), "DOWNLOAD_ID = ? ", new String[]{downloadEntity.getDownloadId()});
        } else {
            insert(downloadEntity);
        }
    }

    public void update(List<DownloadEntity> downloadEntities) {
        if (downloadEntities == null) {
            return;
        }

        // All rows are written in one transaction: setTransactionSuccessful is reached only if the
        // loop finishes, so endTransaction commits every change or none of them.
        database.beginTransaction();
        try{
            for (DownloadEntity downloadInfo : downloadEntities) {
                if (getById( downloadInfo.getDownloadId() ) != null) {
                    cache.remove( downloadInfo.getDownloadId().hashCode() );
                    cache.put( downloadInfo.getDownloadId().hashCode(), downloadInfo );
                    database.update("table_download", toContentValues(downloadInfo), "DOWNLOAD_ID = ? ", new String[]{downloadInfo.getDownloadId()});
                } else {
                    cache.put( downloadInfo.getDownloadId().hashCode(), downloadInfo );
                    database.insert("table_download", null, toContentValues(downloadInfo));
                }
            }

            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
    }
}
