/*
 * Download manager holding a fixed thread pool, a map of live tasks by download id, their futures,
 * and a DownloadDao. submit registers and queues a task, first writing a database record when none
 * exists. resume restarts a known task from memory or rebuilds one from its stored record. Calls
 * through getInstance or createInstance all share one pool and task map.
 */
package app.callshow.download;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadManager implements DownloadController{

    public static volatile DownloadManager instance;
    public Context context;
    public int maxThreads = 5;
    public ExecutorService executor;
    public Map<String, Future> futures;
    public Map<String, DownloadTask> tasks = new HashMap<>();
    public DownloadDao downloadDao;

    public DownloadManager() {
        init();
    }

    public DownloadManager(Context context, InputStream caCertInputStream) {
        this.context = context;
        init();
    }




    /**
     * 单例模式获得 DownloadManager
     */
    public static DownloadManager getInstance(Context context, InputStream caCertInputStream) {
        // Only the first call's context is kept; later calls return the existing instance and
        // ignore their arguments.
        if(instance == null) {
            synchronized (DownloadManager.class) {
                if(instance == null) {
                    instance = new DownloadManager(context, caCertInputStream);
                }
            }
        }
        return instance;
    }

    public static DownloadManager createInstance(Context context) {
        return getInstance(context, null);
    }

    @Override
    public DownloadTask submit(DownloadTask task, DownloadListener downloadListener) {
        // 先在记录列表中移除旧任务信息
        DownloadTask oldTask = tasks.get(task.getDownloadId());
        if(oldTask != null) {
            // A registered task with status 6 or 2 is returned as is, without requeuing; any other
            // status lets the new task replace it.
            if(oldTask.getStatus() == 6 || oldTask.getStatus() == 2) {
                Log.d("DownloadManager","task already exist");
                return oldTask;
            }
            tasks.remove(task.getDownloadId());
        }

        tasks.put(task.getDownloadId(), task);

        // 再重新提交任务
        task.setStatus(0);
        task.setDao(downloadDao);
        task.addListener(downloadListener);

        // A record is written only when the DAO has none for this id, so a stored row from an
        // earlier run of the same id is left as it was.
        if(getTaskFromDao(task.getDownloadId()) == null) {
            DownloadEntity downloadEntity = new DownloadEntity(task.getDownloadId(), task.getTotalSize(), task.getCompletedSize(), task.getUrl(), task.getSaveDirPath(), task.getFileName(), task.getStatus());
            downloadDao.update(downloadEntity);
        }

        Future future = executor.submit(task);
        futures.put(task.getDownloadId(), future);

        // Returning null tells the caller the task was newly queued; CallShowFiles.download relies
        // on this to tell a fresh task from an existing one.
        return null;
    }

    @Override
    public DownloadTask resume(String downloadInfoId) {
        DownloadTask task = getTask(downloadInfoId);
        if(task != null) {
            // An in-memory task is requeued only at status 6, and its status is reset to -1 first;
            // at any other status it is returned untouched.
            if(task.getStatus() == 6) {
                task.setStatus(-1);
                Future future = executor.submit(task);
                futures.put(task.getDownloadId(), future);
            }

        } else {
            // When the task is not in memory, it is rebuilt from the stored record, registered and
            // queued; no listener is attached here, and null is returned when no record exists
            // either.
            task = getTaskFromDao(downloadInfoId);
            if(task != null) {
                task.setStatus(-1);
                task.setDao(downloadDao);
                tasks.put(downloadInfoId, task);
                Future future = executor.submit(task);
                futures.put(task.getDownloadId(), future);
            }
        }

        return task;
    }

    public DownloadTask getTask(String downloadInfoId) {
        return tasks.get(downloadInfoId);
    }

    public DownloadTask getTaskFromDao(String downloadInfoId) {
        DownloadEntity downloadEntity = downloadDao.getById(downloadInfoId);
        if(downloadEntity != null) {
            return DownloadTask.createFromEntity(downloadEntity);
        }
        return null;
    }


    public final void init() {
        // maxThreads is read only here, so changing it after construction does not resize the
        // pool.
        executor = Executors.newFixedThreadPool(maxThreads);
        futures = new HashMap<>();
        downloadDao = new DownloadDao(context);
    }


}
