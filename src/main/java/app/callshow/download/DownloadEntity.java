/*
 * Plain record of one download's id, byte counts, source URL, target directory, file name and
 * status, used to carry data between DownloadDao rows and download tasks.
 */
package app.callshow.download;

public class DownloadEntity {

    public String downloadId;
    public long completedSize;
    public long totalSize;
    public String url;
    public String saveDirPath;
    public String fileName;
    /**
     * Stays -1 until set, so an entity made with the no-argument constructor and never given a
     * status stores -1.
     */
    public int downloadStatus = -1;

    /**
     * Takes totalSize before completedSize, the reverse of the field order; DownloadManager.submit
     * passes the values in this order.
     */
    public DownloadEntity(String downloadId, long totalSize, long completedSize,
                             String url,
                             String saveDirPath, String fileName,
                             int downloadStatus ) {

        this.downloadId = downloadId;
        this.totalSize = totalSize;
        this.completedSize = completedSize;
        this.url = url;
        this.saveDirPath = saveDirPath;
        this.fileName = fileName;
        this.downloadStatus = downloadStatus;

    }

    /**
     * Used by DownloadDao.loadAll, which then sets each field from a cursor row.
     */
    public DownloadEntity( ) {
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The boxed parameter is unboxed into the primitive field, so passing null throws
     * NullPointerException; the other Long and Integer setters behave the same way.
     */
    public void setCompletedSize(Long completedSize) {
        this.completedSize = completedSize;
    }

    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public String toString() {
        return "DownloadDBEntity{" +
                "downloadId=" + downloadId +
                ", completedSize='" + completedSize + '\'' +
                ", totalSize=" + totalSize +
                ", url='" + url + '\'' +
                ", saveDirPath='" + saveDirPath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", downloadStatus=" + downloadStatus +
                '}';
    }
}
