package cn.melrenia.qjm.update;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.melrenia.qjm.common.CommonTextUtils;

import download.DownloadJobRecord;

/**
 * Looks up and cancels the jobs of the system download manager.
 */
public class DownloadManagerHelper {
    private static final DownloadManagerHelper INSTANCE = new DownloadManagerHelper();

    public static DownloadManagerHelper getInstance() {
        return INSTANCE;
    }

    public DownloadManager getDownloadManager(Context context) {
        // Any context, an activity included, gives the same manager, as the lookup goes through
        // the application context.
        return (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * The first job that downloads url and is in one of the statuses of statusMask, or null.
     */
    public DownloadJobRecord findJobByUrl(Context context, String url, int statusMask) {
        // statusMask is a bitwise OR of DownloadManager.STATUS_* values, e.g. STATUS_PENDING |
        // STATUS_RUNNING for a job not yet finished.
        DownloadManager.Query query = new DownloadManager.Query().setFilterByStatus(statusMask);
        // The cursor is closed on every return; a null cursor gives no match.
        try (Cursor cursor = getDownloadManager(context).query(query)) {
            while (cursor != null && cursor.moveToNext()) {
                DownloadJobRecord record = toRecord(cursor);
                // URLs are compared exactly, so the same file under a different query string or
                // scheme is not matched.
                if (record.targetUrl != null && record.targetUrl.equals(url)) {
                    // When several jobs share the URL, the first in cursor order is returned.
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * The job with this id, or null when the download manager has none.
     */
    public DownloadJobRecord getJobRecord(Context context, long jobId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(jobId);
        try (Cursor cursor = getDownloadManager(context).query(query)) {
            if (cursor != null && cursor.moveToFirst()) {
                return toRecord(cursor);
            }
        }
        return null;
    }

    /**
     * Cancels the job and deletes what it downloaded.
     */
    public void cancelJob(Context context, long jobId) {
        getDownloadManager(context).remove(jobId);
    }

    private static DownloadJobRecord toRecord(Cursor cursor) {
        DownloadJobRecord record = new DownloadJobRecord();
        record.jobId = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        record.targetUrl = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
        record.status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
        String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
        // A job that has written no file yet has no local URI; saveFileUri is then null rather
        // than an empty Uri.
        record.saveFileUri = CommonTextUtils.isBlank(localUri) ? null : Uri.parse(localUri);
        return record;
    }
}
