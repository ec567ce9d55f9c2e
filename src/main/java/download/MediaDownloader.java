package download;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

import cn.melrenia.qjm.common.StorageUtils;
import http.HttpHelper;

/**
 * Downloads a media file into a folder of the app's cache, on the calling thread.
 */
public class MediaDownloader {

    /**
     * Saves url as folder/fileName under the cache directory (where AdInfo.cacheMedia looks for
     * it) and returns the file, or null when the download fails.
     */
    public File download(String url, String folder, String fileName) {
        File target = new File(StorageUtils.getCacheDirectory(folder), fileName);
        // Bytes go to a ".part" file first and are renamed only when complete, so from here the
        // final name appears only for a finished download.
        File partial = new File(target.getPath() + ".part");
        RequestParams params = HttpHelper.buildRequest(url, null, null);
        params.setSaveFilePath(partial.getAbsolutePath());
        // No auto-rename and no resume: each attempt writes the ".part" path afresh.
        params.setAutoRename(false);
        params.setAutoResume(false);
        try {
            File saved = x.http().getSync(params, File.class);
            // A failed rename counts as a failed download too.
            if (saved != null && saved.isFile() && saved.renameTo(target)) {
                return target;
            }
        } catch (Throwable e) {
            LogUtil.e("下载媒体文件出错: " + url + ", " + e.getMessage());
        }
        // The partial file is removed on every failure path, a failed rename included.
        partial.delete();
        return null;
    }
}
