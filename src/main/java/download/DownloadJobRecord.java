/*
 * Holds one DownloadManager job's id, source URL, local file Uri and status, with a toString for
 * logging.
 */
package download;

import android.app.DownloadManager;
import android.net.Uri;

import androidx.annotation.IntRange;

public class DownloadJobRecord {

    /**
     * Holds -1 until a job id is stored.
     */
    public long jobId = -1L;
    public String targetUrl;
    public Uri saveFileUri;
    /**
     * Limits status to the DownloadManager status constants from STATUS_PENDING through
     * STATUS_FAILED.
     */
    @IntRange(from = DownloadManager.STATUS_PENDING, to = DownloadManager.STATUS_FAILED)
    public int status;

    @Override
    public String toString() {
        return "DownloadJobRecord{" +
                "jobId=" + jobId +
                ", status=" + status +
                ", downloadSaveFileUri='" + saveFileUri + '\'' +
                ", downloadTargetUrl='" + targetUrl + '\'' +
                '}';
    }
}
