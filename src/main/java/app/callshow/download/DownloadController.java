/*
 * Contract for queuing a download task with a listener, and for resuming one by its id.
 */
package app.callshow.download;

public interface DownloadController {
    DownloadTask submit(DownloadTask task, DownloadListener downloadListener);
    DownloadTask resume(String downloadId);
}
