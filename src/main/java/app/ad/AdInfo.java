/*
 * Holds one advertisement parsed from a JSON object; fromJson returns null for entries that are
 * unpublished, expired (unless billed by show count) or out of remaining shows. Identity is the
 * pair of modelId and updateTime, and that same pair also names the cache folder for the ad's
 * media. For image ads, fromJson calls cacheMedia, which sets localPath only when the file is
 * already in that folder. The published flag gates isShowTimesAd, isAfterEffect and
 * isNinePatchImage.
 */
package app.ad;

import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Objects;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import app.storage.AppException;

import app.config.FragmentConfig;
import app.model.ListItem;
import cn.melrenia.qjm.common.StorageUtils;

import java.io.File;

/**
 * modelId, title, url, timestamp and source are inherited and set through fromJson.
 */
public class AdInfo extends ListItem {
    /**
     * Kept as strings in the format CommonTextUtils compares with isDateAfter; empty when the JSON
     * lacks them.
     */
    private String startTime, endTime;
    private String localPath;
    private String resourceUrl;
    private BillingMode billingMode;
    private int displayTime;
    private boolean hitAction, ninePatch, afterEffect;
    /**
     * Clamped to zero or more; it is read only inside fromJson.
     */
    private int remainingTimes;
    /**
     * Any instance returned by fromJson has published set to true.
     */
    private boolean published, shown;// 是否展示过
    private AdSpace space;
    /**
     * Epoch milliseconds parsed from update_time; part of equals, hashCode and the media cache
     * path.
     */
    private long updateTime;
    private MediaType mediaType;// 媒体类型

    /**
     * The value strings match the lower-case JSON text, but parsing uses valueOf on upper-cased
     * text, not these fields.
     */
    public enum BillingMode {
        DURATION("duration"),     // 按时长计费
        SHOW_TIMES("show_times"); // 按展示次数计费

        public final String value;

        BillingMode(String val) {
            value = val;
        }
    }

    public enum MediaType {
        IMAGE("image"),
        VIDEO("video");
        public final String value;

        MediaType(String value) {
            this.value = value;
        }
    }

    public enum AdSpace {
        BOOT("boot"),
        MAIN("main");
        public final String value;

        AdSpace(String value) {
            this.value = value;
        }
    }

    public boolean isPublished() {
        return published;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public int getDisplayTime() {
        return displayTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public AdSpace getSpace() {
        return space;
    }

    /**
     * Example: updateTime 5000 and modelId 42 give "ads_media/5000_42", so a new update_time
     * points to a fresh folder.
     */
    public String getMediaPath() {
        return "ads_media/" + updateTime + "_" + modelId;
    }

    /**
     * Falls back to "ad.tmp" when the URL yields a blank name, so the cached file always has a
     * name.
     */
    public String getFileName() {
        String tmp = FileUtils.getFileName(resourceUrl);
        if (CommonTextUtils.isBlank(tmp)) return "ad.tmp";
        return tmp;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    // 是否为按次收费广告
    public boolean isShowTimesAd() {
        return isPublished() && billingMode == BillingMode.SHOW_TIMES;
    }

    public boolean isAfterEffect() {
        try {
            return isPublished() && afterEffect;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isHitAction() {
        return hitAction;
    }

    public boolean isShown() {
        return shown;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AdInfo)) return false;
        AdInfo other = (AdInfo) obj;
        // Uses the same two fields as hashCode, so the equals and hashCode contract holds.
        return this.modelId == other.modelId && this.updateTime == other.updateTime;
    }

    public boolean isNinePatchImage() {
        try {
            // Needs the published flag, the nine-patch flag, an image type and ".png" anywhere in
            // the lower-cased URL; any exception, such as from a null resourceUrl, yields false.
            return isPublished() && ninePatch && mediaType == MediaType.IMAGE && resourceUrl.toLowerCase().contains(".png") ;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Takes the media of this ad from the cache when it was fetched before.
     */
    public void cacheMedia(String url) {
        // Depends on modelId, updateTime and resourceUrl, so it must run after they are set;
        // fromJson calls it only after all three.
        File file = new File(StorageUtils.getCacheDirectory(getMediaPath()), getFileName());
        // The argument is checked only for blankness, while the file name comes from resourceUrl;
        // a missing file leaves localPath unchanged.
        if (!CommonTextUtils.isBlank(url) && file.exists()) {
            setLocalPath(file.getAbsolutePath());
        }
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public static AdInfo fromJson(String jsonStr) throws AppException {
        AdInfo item = new AdInfo();

        try {
            JSONObject json = new JSONObject(jsonStr);

            // Status is matched case-insensitively against "publish"; anything else returns null
            // before other fields are read.
            item.published = json.optString("status", "").toLowerCase().equals("publish");
            if (!item.published) return null;
            item.endTime = json.optString("end_time", "");
            SimpleDateFormat dateFormat = CommonTextUtils.DATE_TIME_FORMAT;
            String now = CommonTextUtils.formatNow(dateFormat);
            // billing_mode is required; a missing or unknown value throws, and the catch below
            // turns it into an AppException.
            item.billingMode = AdInfo.BillingMode.valueOf(json.getString("billing_mode").toUpperCase());
            // Example: with end_time before now, a duration ad returns null, while a show_times ad
            // is kept and is filtered only by its remaining count.
            if (CommonTextUtils.isDateAfter(now, item.endTime) && item.billingMode != BillingMode.SHOW_TIMES) {
                return null;// 计费类型非按次计费并且已经过期，则忽略
            }
            // A negative or absent count becomes 0, so a show_times ad without positive
            // remaining_times returns null on the next line.
            item.remainingTimes = Math.max(json.optInt("remaining_times", 0), 0);
            if (item.billingMode == BillingMode.SHOW_TIMES && item.remainingTimes <= 0) return null;
            // id, space and type are required; a missing field or an unknown enum name ends in an
            // AppException.
            item.modelId = json.getInt("id");
            item.space = AdInfo.AdSpace.valueOf(json.getString("space").toUpperCase());
            item.mediaType = AdInfo.MediaType.valueOf(json.getString("type").toUpperCase());
            item.setTitle(json.optString("title", ""));
            // A missing update_time defaults to the current time, so that ad gets a new identity
            // and cache folder on each parse.
            String updateTimeStr = json.optString("update_time", CommonTextUtils.formatNow(dateFormat));
            // The string must match the same date format; a parse failure is wrapped as an
            // AppException.
            item.updateTime = dateFormat.parse(updateTimeStr).getTime();
            item.setTimestamp(updateTimeStr);
            item.hitAction = json.optString("hit_action", "no").equalsIgnoreCase("yes");
            item.setUrl(json.optString("jump_url", "").trim());
            // Built from the trimmed jump_url, so setUrl must come first.
            item.setSource(FragmentConfig.createConfig(item.modelId, item.getUrl(), false));
            item.resourceUrl = json.getString("resource_url");
            // Only images are looked up here; video ads keep localPath null until setLocalPath is
            // called.
            if (item.mediaType == AdInfo.MediaType.IMAGE) item.cacheMedia(item.resourceUrl);
            item.startTime = json.optString("start_time", "");
            item.ninePatch = json.optBoolean("ninepatch", false);
            item.afterEffect = json.optBoolean("afterEffect", false);
            // Clamped to zero or more, and 0 when absent.
            item.displayTime = Math.max(json.optInt("display_time", 0), 0);

            return item;
        } catch (Exception e) {
            LogUtil.e("解析json错误：" + e.getMessage());
            e.printStackTrace();
            // Every parse failure, including those from required fields, is logged and then
            // rethrown through wrapJsonFailure.
            throw AppException.wrapJsonFailure(e);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(modelId, updateTime);
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
