package cn.melrenia.qjm.callback;

import java.io.File;

/**
 * What DownloadService tells its client: the file saved, or why the download failed.
 */
public interface DownloadCallback {

    /**
     * The download finished and the file is saved.
     */
    void onDownloaded(File file);

    /**
     * The download failed: the error message, or the path of the file that was not found.
     */
    void onError(String message);
}
