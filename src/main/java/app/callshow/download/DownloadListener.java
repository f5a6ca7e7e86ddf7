package app.callshow.download;

/**
 * Download callbacks; a task calls them on the thread running it. In onError, -1 means a file
 * could not be opened, -2 an I/O failure, a reply other than 200 or 206, or a failure while
 * CallShowFiles queues the download (reported on the calling thread, like onAlreadyDownload).
 */
public interface DownloadListener {
	
	/**
	 * 下载已经存在
	 */
	public void onAlreadyDownload();
	
	/**
	 * Called when the task is preparing to download.
	 * 
	 * @param task
	 *            download task
	 */
	public void onPrepare(DownloadTask task);

	/**
	 * Called when the download starts.
	 * 
	 * @param task
	 *            download task
	 */
	public void onStart(DownloadTask task);

	/**
	 * Called while the download is in progress.
	 * 
	 * @param task
	 *            download task
	 */
	public void onDownloading(DownloadTask task);

	/**
	 * Called when the download is completed.
	 * 
	 * @param task
	 *            download task
	 */
	public void onCompleted(DownloadTask task);
	
	/**
	 * Called when the download is paused.
	 * 
	 * @param task
	 *            download task
	 */
	public void onPause(DownloadTask task);

	/**
	 * Called when the download fails.
	 * 
	 * @param task
	 *            download task
	 * @param error
	 *            current error type
	 */
	public void onError(DownloadTask task, final int error);
	
	/**
	 * Called when the download is cancelled.
	 * 
	 * @param task
	 *            download task
	 */
	public void onCancel(DownloadTask task);

}
