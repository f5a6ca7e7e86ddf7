/*
 * Maps a URL to a fixed local .aac file and starts its download through the shared
 * DownloadManager. The file name is a hash of the URL plus a fixed suffix, so the same URL always
 * resolves to the same path. download either reports that file as already present, or builds a
 * task, submits it and resumes it if it was already known.
 */
package app.callshow.download;

import android.os.Environment;
import android.text.TextUtils;

import com.yk.clear.faster.app.MyCKSApplication;
import com.yk.clear.faster.util.MD5;

import java.io.File;

public class CallShowFiles {


    /**
     * With "/" as the separator this is "/callshow/Ring/", which is appended to the external
     * storage root.
     */
    public static final String RING_DIR = File.separator + "callshow" +
            File.separator + "Ring" + File.separator;


    /**
     * 判断资源是否已经下载完成
     * @param url url
     * @return true 已经下载完毕，false未下载完毕
     */
    public static boolean isDownloaded(String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }

        String filePath = getFilePath(url);
        File file = new File(filePath);
        return file.exists();
    }



    public static DownloadTask download(String url, DownloadListener downloadListener) {

        DownloadTask downloadTask = null;

        try {
            if (!TextUtils.isEmpty(url)) {
                if(isDownloaded(url)) {
                    downloadListener.onAlreadyDownload();
                } else {
                    DownloadTask task = buildTask(url);
                    if (task != null) {
                        DownloadManager m = DownloadManager.createInstance(MyCKSApplication.Companion.getCONTEXT());
                        downloadTask = m.submit(task, downloadListener);
                        if (downloadTask != null) {
                            // submit returns non-null only for a task already registered with
                            // status 6 or 2, so a status-6 task is passed to resume, which
                            // requeues it, while a status-2 task is left alone.
                            if (downloadTask.getStatus() != 2) {
                                m.resume(downloadTask.getDownloadId());
                            }
                        } else {
                            // A null from submit means the task was newly queued, so the freshly
                            // built task is what the caller gets back.
                            downloadTask = task;
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (downloadListener != null) {
                downloadListener.onError(downloadTask, -2);
            }
        }


        // Null for an empty URL, for a file already on disk, or when an exception is caught before
        // submit returns; a caught exception is reported to the listener as error -2.
        return downloadTask;
    }



    /**
     * The hash input, name and directory must match getFilePath, or isDownloaded would check a
     * different file than the one named here. The hash also becomes the download id that the
     * manager and the database key on.
     */
    public static DownloadTask buildTask(String url) {
        if(TextUtils.isEmpty(url)) {
            return null;
        }

        String fileMd5 = MD5.md5(url + "com.jp.scan.oneclock");

        String fileName = fileMd5  + ".aac";

        String path = Environment.getExternalStorageDirectory().getPath() + RING_DIR;


        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setFileName(fileName);
        downloadTask.setSaveDirPath(path);
        downloadTask.setDownloadId(fileMd5);
        downloadTask.setUrl(url);

        return downloadTask;
    }




    public static String getFilePath(String url) {
        String fileMd5 = MD5.md5(url + "com.jp.scan.oneclock");

        String fileName = fileMd5  + ".aac";

        String path = Environment.getExternalStorageDirectory().getPath() + RING_DIR;

        return path + fileName;
    }
}
