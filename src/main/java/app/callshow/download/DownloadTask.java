/*
 * Runs one HTTP download on whatever thread executes it, writing into a ".temp" file in
 * saveDirPath and renaming it to fileName when the byte count reaches the known total. At each
 * stage it saves progress and status through dao as a DownloadEntity, so a later task built by
 * createFromEntity can resume from completedSize with a Range request. Another thread stops a
 * running transfer by setting the volatile status to 3 or 6. The read loop checks this between
 * reads, and the code after the try block then deletes or pauses. Listeners are told of prepare
 * first, then usually start and repeated downloading, and may finally get completed, pause, cancel
 * or error.
 */
package app.callshow.download;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask implements Runnable {

    public static final String TAG = DownloadTask.class.getSimpleName();

    /**
     * Bytes written between database saves and onDownloading callbacks. With the 2048-byte read
     * buffer, 51200 bytes is 25 full reads.
     */
    public int chunkSize = 1024 * 50;
    public String downloadId;      //下载唯一Id
    public long completedSize;   //完成的大小
    public long totalSize;    //整个文件的大小
    public String url;    //下载路径
    public String saveDirPath;  //下载的目录
    public String fileName;    //下载的文件名
    /**
     * Opened in run with mode "rwd", so each write's content reaches the storage device before the
     * write returns.
     */
    public RandomAccessFile tempFile;  //创建的文件
    /**
     * Set in run to fileName plus ".temp". Partial data lives there until it is renamed to
     * fileName.
     */
    public String tempFileName;//创建的临时文件名称
    //下载状态：0 准备，1 开始，2 下载中，3 删除，4 失败，5 完成，6 暂停
    public volatile int status = -1;
    //数据库实体类
    public DownloadEntity entity;
    //回调接口列表
    public List<DownloadListener> listeners = new ArrayList<>();
    //数据库Dao对象
    public DownloadDao dao;

    public String getUrl() {
        return url;
    }

    /**
     * Null listeners are ignored. The same listener added twice is notified twice.
     */
    public void addListener(final DownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public int getStatus() {
        return status;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Percent complete from 0 to 100, computed in long arithmetic before widening to float, so the
     * fraction is dropped. For example, 1000 of 3000 gives 33. A zero total returns 0 rather than
     * dividing by zero.
     */
    public float getProgress() {
        return totalSize == 0 ? 0 : completedSize * 100 / totalSize;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Each notify method calls the matching callback on every non-null listener in insertion
     * order, on the calling thread.
     */
    public final void notifyCancel() {
        for (DownloadListener listener : listeners) {
            if (listener != null) listener.onCancel(this);
        }
    }

    public final void notifyCompleted() {
        for (DownloadListener listener : listeners) {
            if (listener != null) listener.onCompleted(this);
        }
    }

    public final void notifyDownloading() {
        Log.d("onDownloading", downloadId + "listener size:" + listeners.size());
        for (DownloadListener listener : listeners) {
            if (listener != null) listener.onDownloading(this);
        }
    }

    public final void notifyPause() {
        for (DownloadListener listener : listeners) {
            if (listener != null) listener.onPause(this);
        }
    }

    public final void notifyError(int errorCode) {
        for (DownloadListener listener : listeners) {
            if (listener != null) listener.onError(this, errorCode);
        }
    }

    public final void notifyPrepare() {
        for (DownloadListener listener : listeners) {
            if (listener != null) listener.onPrepare(this);
        }
    }

    public final void notifyStart() {
        for (DownloadListener listener : listeners) {
            if (listener != null) listener.onStart(this);
        }
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public void setDao(DownloadDao dao) {
        this.dao = dao;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEntity(DownloadEntity entity) {
        this.entity = entity;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Copies every persisted field, status included, and keeps the entity. dao is not set here,
     * and run calls dao.update on all paths, so setDao must be called before run.
     */
    public static DownloadTask createFromEntity(DownloadEntity entity) {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setStatus(entity.getDownloadStatus());
        downloadTask.setDownloadId(entity.getDownloadId());
        downloadTask.setUrl(entity.getUrl());
        downloadTask.setFileName(entity.getFileName());
        downloadTask.setSaveDirPath(entity.getSaveDirPath());
        downloadTask.setCompletedSize(entity.getCompletedSize());
        downloadTask.setEntity(entity);
        downloadTask.setTotalSize(entity.getTotalSize());
        return downloadTask;
    }

    /**
     * Two tasks are equal when both downloadId and url match, with null matching only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DownloadTask.class != o.getClass()) return false;
        DownloadTask task = (DownloadTask) o;
        return (downloadId != null ? downloadId.equals(task.downloadId) : task.downloadId == null) &&
                (url != null ? url.equals(task.url) : task.url == null);
    }

    @Override
    public void run() {
        // A task that was already paused before it starts does nothing and notifies no listener.
        if (status == 6) {
            return;
        }
        status = 0;
        notifyPrepare();
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            File dir = new File(saveDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Paths are joined by plain concatenation, so saveDirPath must end with a path
            // separator for the file to land inside the directory.
            File file = new File(saveDirPath + fileName);
            //判断文件是否存在
            if (file.exists() && file.length() > 0) {
                // A non-empty final file counts as finished. Its length becomes both sizes, the
                // row is saved with status 5, and no request is made.
                completedSize = file.length();
                totalSize = completedSize;
                status = 5;
                dao.update(new DownloadEntity(downloadId, totalSize, completedSize, url, saveDirPath, fileName, status));
                notifyCompleted();
                return;
            } else {
                //查询数据库获取
                entity = dao.getById(downloadId);
                tempFileName = fileName + ".temp";
                //创建、打开临时文件
                tempFile = new RandomAccessFile(saveDirPath + tempFileName, "rwd");
                // Sizes saved in the database replace the in-memory ones, so a stored row decides
                // where the download resumes.
                if (entity != null) {
                    completedSize = entity.getCompletedSize();
                    totalSize = entity.getTotalSize();
                }
                //获取文件缓存大小
                if (tempFile.length() < completedSize) {
                    // Clamps saved progress to the bytes actually on disk, so the resume offset
                    // never points past the temp data. For example, with 80000 saved and 60000 on
                    // disk, the download resumes at 60000.
                    completedSize = tempFile.length();
                }
                long cacheSize = tempFile.length();
                // With a known total already on disk, finish without a request and move the temp
                // file into place; entity must exist here because it is updated directly.
                if (cacheSize != 0 && entity != null && totalSize != 0 && totalSize <= cacheSize) {
                    status = 5;
                    completedSize = cacheSize;
                    totalSize = completedSize;
                    entity.setDownloadStatus(status);
                    entity.setCompletedSize(completedSize);
                    dao.update(entity);
                    new File(saveDirPath + tempFileName).renameTo(file);
                    notifyCompleted();
                    return;
                }
                // A first download gets a fresh entity carrying the current sizes. Status 1 is
                // saved and announced before connecting.
                status = 1;
                if (entity == null) {
                    entity = new DownloadEntity(downloadId, totalSize, completedSize, url, saveDirPath, fileName, status);
                }
                entity.setCompletedSize(completedSize);
                entity.setDownloadStatus(status);
                dao.update(entity);
                notifyStart();
                httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setReadTimeout(50000);//设置读取超时时间
                httpURLConnection.setConnectTimeout(50000);
                // Requests the bytes from completedSize onward. For example, with 60000 already
                // written the header is "bytes=60000-", and with 0 it asks for the whole file.
                httpURLConnection.setRequestProperty("RANGE", "bytes=" + completedSize + "-");

                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    // getContentLength returns -1 when the length is unknown. In that case nothing
                    // is read and status stays 1, so the switch after the try block sends no final
                    // callback.
                    int fileSize = httpURLConnection.getContentLength();

                    //内容长度无效时不读取数据
                    if (fileSize > 0) {
                        // A total already known from the database is kept. Otherwise
                        // Content-Length becomes the total, which matches the whole file when the
                        // request started at byte 0.
                        if (totalSize <= 0) {
                            totalSize = fileSize;
                        }
                        //这里说明总大小为初始化, 更新数据库
                        status = 2;
                        entity.setTotalSize(totalSize);
                        entity.setDownloadStatus(status);
                        dao.update(entity);
                        String headerField = httpURLConnection.getHeaderField("Content-Range");
                        // Without a Content-Range header the reply is taken as the whole file from
                        // byte 0. The temp file is therefore deleted and recreated, and writing
                        // restarts at offset 0.
                        if (TextUtils.isEmpty(headerField)) {
                            tempFile.close();
                            File partialFile = new File(saveDirPath + tempFileName);
                            if (partialFile.exists()) {
                                partialFile.delete();
                            }
                            tempFile = new RandomAccessFile(saveDirPath + tempFileName, "rwd");
                            completedSize = 0;
                        }
                        //移动到要下载的位置
                        tempFile.seek(completedSize);
                        inputStream = httpURLConnection.getInputStream();
                        bufferedInputStream = new BufferedInputStream(inputStream);
                        byte[] buffer = new byte[1024 * 2];
                        // Counts bytes written since the last database save and is reset after
                        // each save.
                        int bytesSinceSave = 0;
                        double speed = 0d;
                        int readSize;
                        long lastTime = System.currentTimeMillis();
                        entity.setCompletedSize(completedSize);
                        entity.setDownloadStatus(status);
                        dao.update(entity);
                        while ((readSize = bufferedInputStream.read(buffer)) > 0) {
                            //删除或暂停状态下停止写入
                            if (status == 3 || status == 6) {
                                // A stop is seen only after a read returns. That buffer is not
                                // written and completedSize is not advanced, so the temp file and
                                // the count stay in step for a later resume.
                                break;
                            }
                            tempFile.write(buffer, 0, readSize);
                            completedSize += readSize;
                            bytesSinceSave = bytesSinceSave + readSize;
                            if (bytesSinceSave >= chunkSize) {
                                entity.setCompletedSize(completedSize);
                                entity.setDownloadStatus(status);
                                dao.update(entity);
                                long nowTime = System.currentTimeMillis();
                                long intervalTime = nowTime - lastTime;
                                lastTime = System.currentTimeMillis();

                                //速度
                                if (intervalTime > 0) {
                                    // Kilobytes per second over the last chunk. For example, 51200
                                    // bytes over 500 ms gives 51200 * 1000 / 1024 / 500 = 100.
                                    speed = (bytesSinceSave * 1000L / 1024 / intervalTime);
                                }
                                bytesSinceSave = 0;
                                Log.d(TAG, entity.toString());
                                notifyDownloading();
                            }
                        }
                        // Saves the exact byte count once the stream ends or a stop is seen,
                        // before the completion check below.
                        entity.setCompletedSize(completedSize);
                        entity.setDownloadStatus(status);
                        dao.update(entity);
                        notifyDownloading();
                    }

                } else {

                    status = 4;
                    entity.setCompletedSize(completedSize);
                    entity.setDownloadStatus(status);
                    dao.update(entity);
                    notifyError(-2);
                    return;
                }
            }
        } catch (FileNotFoundException e) {
            // On a first download no row exists yet when the temp file fails to open, so an entity
            // is built here to record the failure.
            status = 4;
            if (entity == null) {
                entity = new DownloadEntity(downloadId, totalSize, completedSize, url, saveDirPath, fileName, status);
            }
            entity.setCompletedSize(completedSize);
            entity.setDownloadStatus(status);
            dao.update(entity);
            notifyError(-1);
            return;
        } catch (IOException e) {
            // Connection and read failures land here. Progress written so far is saved so a later
            // run can resume from it.
            status = 4;
            entity.setCompletedSize(completedSize);
            entity.setDownloadStatus(status);
            dao.update(entity);
            notifyError(-2);
            return;
        } finally {
            // The finally block closes the streams and the temp file and disconnects on every
            // path, including the early returns. The code after it runs only when the try block
            // falls through.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (tempFile != null) {
                try {
                    tempFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // Complete only when the written count equals a known positive total. For example, 2048000
        // of 2048000 becomes 5, while a stream that ends early at 2000000 keeps status 2 and sends
        // no final callback.
        if (totalSize > 0 && totalSize == completedSize) {
            status = 5;
        }
        entity.setDownloadStatus(status);
        dao.update(entity);
        Log.d(TAG, entity.toString());
        //其它状态下不做操作
        switch (status) {
            case 5:
                File tmpFile = new File(saveDirPath + tempFileName);
                File destFile = new File(saveDirPath + fileName);
                // If fileName already exists, the temp file is left in place and listeners are
                // still told the download completed.
                if (!destFile.exists()) {
                    tmpFile.renameTo(destFile);
                }
                notifyCompleted();
                break;
            case 6:
                notifyPause();
                break;
            case 3:
                // Cancellation removes the database row and the partial temp file before notifying
                // listeners.
                dao.delete(entity);
                File partialFile = new File(saveDirPath + tempFileName);
                if (partialFile.exists()) {
                    partialFile.delete();
                }
                notifyCancel();
                break;
            default:
                break;
        }
    }

    @Override
    public String toString() {
        // Formats the task's persisted fields for logging, with status shown as downloadStatus.
        final StringBuilder sb = new StringBuilder("DownloadDBEntity{");
        sb.append("downloadId=").append(downloadId);
        sb.append(", completedSize='").append(completedSize).append('\'');
        sb.append(", totalSize=").append(totalSize);
        sb.append(", url='").append(url).append('\'');
        sb.append(", saveDirPath='").append(saveDirPath).append('\'');
        sb.append(", fileName='").append(fileName).append('\'');
        sb.append(", downloadStatus=").append(status);
        sb.append('}');
        return sb.toString();
    }
}
