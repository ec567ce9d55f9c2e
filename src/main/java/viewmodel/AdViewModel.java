package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;

import org.xutils.common.util.LogUtil;
import org.xutils.http.request.UriRequest;

import java.util.ArrayList;
import java.util.List;

import app.ad.AdInfo;
import app.ad.AdList;
import app.ad.AdState;
import app.base.viewmodel.BaseViewModel;
import cn.melrenia.qjm.arch.work.ads.PrefetchAdsMediaDownloadJob;
import http.HttpCallback;
import http.HttpHelper;

/**
 * The splash ad: the server's ad list for the boot space, the first of those ads whose media is
 * already on the device (the one to show), and the ads whose media still has to be fetched.
 * Null when there is no answer.
 */
public class AdViewModel extends BaseViewModel<AdState> {
    static final String ADS_URL = "https://www.portal.example/app_config/ads/fy/android_ads.json";

    public LiveData<AdState> getAdState() {
        return result;
    }

    /**
     * The callbacks use setValue, so they have to arrive on the main thread; an error reply, a
     * parse failure and a network error all publish null.
     */
    public void loadAd() {
        HttpHelper.request(HttpHelper.buildRequest(ADS_URL, null, null), new HttpCallback<String>() {
            @Override
            public void onSucc(String json, UriRequest request) {
                try {
                    AdList list = AdList.parseList(json);
                    // parseList returns null for an error reply; that gives a null state, the same
                    // as a failure.
                    result.setValue(list == null ? null : chooseAd(list));
                } catch (Exception e) {
                    LogUtil.e("解析广告数据出错: " + e.getMessage());
                    result.setValue(null);
                }
            }

            @Override
            public void onErr(String message) {
                LogUtil.e("获取广告数据出错: " + message);
                result.setValue(null);
            }
        });
    }

    /**
     * Keeps the server's order of the boot ads: the first ad with media on the device is shown,
     * and every ad without media is queued, even ones after the shown ad. E.g. A cached, B
     * missing, C cached gives shown A, toFetch [B].
     */
    AdState chooseAd(AdList list) {
        AdInfo shown = null;
        List<AdInfo> toFetch = new ArrayList<>();
        for (AdInfo ad : list.getAdsForSpace(AdInfo.AdSpace.BOOT)) {
            // Images were looked up in the media cache when parsed; videos are looked up here.
            if (ad.getLocalPath() == null) {
                // cacheMedia may fill the local path, so the path is read again below.
                ad.cacheMedia(ad.getResourceUrl());
            }
            if (ad.getLocalPath() == null) {
                toFetch.add(ad);
            } else if (shown == null) {
                shown = ad;
            }
        }
        // The splash fetches the media of the others while it shows an ad; with none to show,
        // the fetch starts from here so that the next start has one.
        if (shown == null && !toFetch.isEmpty()) {
            prefetch(toFetch);
        }
        return new AdState(shown, toFetch);
    }

    private void prefetch(List<AdInfo> ads) {
        List<OneTimeWorkRequest> requests = new ArrayList<>();
        for (AdInfo ad : ads) {
            Data input = new Data.Builder()
                    .putString(PrefetchAdsMediaDownloadJob.KEY_PREFETCH_URL, ad.getResourceUrl())
                    .putString(PrefetchAdsMediaDownloadJob.KEY_PREFETCH_DIRNAME, ad.getMediaPath())
                    .putString(PrefetchAdsMediaDownloadJob.KEY_PREFETCH_FILENAME, ad.getFileName())
                    .build();
            // Videos get the Big priority, everything else Normal.
            PrefetchAdsMediaDownloadJob.Priority priority = ad.getMediaType() == AdInfo.MediaType.VIDEO
                    ? PrefetchAdsMediaDownloadJob.Priority.Big : PrefetchAdsMediaDownloadJob.Priority.Normal;
            // The second argument joins the cache key and the ad id with "_".
            requests.add((OneTimeWorkRequest) PrefetchAdsMediaDownloadJob.buildRequest(input, ad.getCacheKey() + "_" + ad.getId(), priority));
        }
        // All the requests go to enqueueWork in one call.
        PrefetchAdsMediaDownloadJob.enqueueWork(appContext, requests);
    }
}
