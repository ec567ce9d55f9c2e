/*
 * Builds a list of ads from an API response and offers two filtered views, each sorted by start
 * time. parseList returns null when CodeResult reports failure; otherwise it parses the "data"
 * array and drops entries that fromJson rejects, and it wraps any exception as an AppException.
 * getAdsForSpace keeps published ads for one space whose start time has passed. getAdsWithinDays
 * uses isInWindow to keep published ads that have not ended and that start no later than a given
 * number of days from now.
 */
package app.ad;

import cn.melrenia.qjm.common.CommonTextUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.menu.model.ApiResult;
import app.menu.model.CodeResult;

import app.storage.AppException;

import app.model.BaseList;

public class AdList extends BaseList<AdInfo> {

    public static AdList parseList(String jsonStr) throws AppException {
        AdList itemList = new AdList();

        try {
            ApiResult codeResult = CodeResult.parse(jsonStr);
            if (codeResult.isSuccess()) {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // Each element is handed to fromJson as a string, so each is parsed again there.
                JSONArray json = new JSONArray(jsonObj.getString("data"));
                itemList.setItems(new ArrayList<>(json.length()));
                for (int i = 0; i < json.length(); i++) {
                    AdInfo item = AdInfo.fromJson(json.getString(i));
                    // Rejected entries are skipped, so a successful response can produce an empty
                    // but non-null list.
                    if (item != null) itemList.getItems().add(item);
                }
            } else {
                // null marks an API failure, which callers can tell apart from a success with no
                // ads.
                return null;
            }

            return itemList;
        } catch (Exception e) {
            e.printStackTrace();
            throw AppException.wrapLoadFailure(e);
        }
    }

    /**
     * 获取指定位置的广告列表，先按到达时间正序排序
     * 过滤条件： 1,上架中   2，已到开始时间
     *
     * @param space 广告位
     * @return 按位置过滤的广告列表
     */
    public List<AdInfo> getAdsForSpace(AdInfo.AdSpace space) {
        List<AdInfo> tmpResult = new ArrayList<>();
        String now = CommonTextUtils.formatNow(CommonTextUtils.DATE_TIME_FORMAT);
        for (AdInfo ad : getItems()) {
            // True when now is after the start time, as judged by isDateAfter.
            boolean started = CommonTextUtils.isDateAfter(now, ad.getStartTime());
            if (ad.isPublished() && ad.getSpace() == space && started) tmpResult.add(ad);
        }
        Collections.sort(tmpResult, new Comparator<AdInfo>() {
            @Override
            public int compare(AdInfo o1, AdInfo o2) {
                // Ascending order, so the ad that started earliest comes first.
                return CommonTextUtils.parseDate(o1.getStartTime()).compareTo(CommonTextUtils.parseDate(o2.getStartTime()));
            }
        });

        return tmpResult;
    }

    /**
     * 获取指定天之前的活动列表，先按到达时间正序排序，当前天也属于在指定天之前的列表中
     * 过滤条件： 1,上架中   2，时间范围内（开始，结束）
     *
     * @param day 天数
     */
    public List<AdInfo> getAdsWithinDays(int day) {

        List<AdInfo> tmpResult = new ArrayList<>();
        Date nowDate = new Date();
        DateFormat dateFormat = CommonTextUtils.DATE_TIME_FORMAT;
        String now = dateFormat.format(nowDate);
        // Calendar set to now, then shifted by day days, keeping the same clock time. Example: day
        // 3 gives a bound three days ahead; a negative day moves the bound back.
        Calendar theCa = Calendar.getInstance(Locale.CHINESE);
        theCa.setTime(nowDate);
        theCa.add(theCa.DATE, day);// 往后推天
        String day1 = dateFormat.format(theCa.getTime());

        for (AdInfo ad : getItems()) {

            // In the window means not yet ended and starting no later than day1, so ads already
            // running are included as well.
            boolean started = isInWindow(ad, now, day1);
            if (!ad.isPublished()) continue;

            if (started) tmpResult.add(ad);
        }

        if (!CommonTextUtils.isCollectionEmpty(tmpResult)) {
            Collections.sort(tmpResult, new Comparator<AdInfo>() {
                @Override
                public int compare(AdInfo a1, AdInfo a2) {
                    Date t1, t2;
                    t1 = CommonTextUtils.parseDate(a1.getStartTime());
                    t2 = CommonTextUtils.parseDate(a2.getStartTime());
                    // A start time that cannot be parsed compares as equal to any other.
                    if (t1 == null || t2 == null) return 0;
                    return Long.compare(t1.getTime(), t2.getTime());
                }
            });
        }

        return tmpResult;
    }

    /**
     * Example: a start time five days ahead with end three days ahead makes startsAfterEnd true
     * and returns false; an ad whose end time has passed returns false through isAfter.
     */
    public boolean isInWindow(AdInfo ad, String now, String end) {
        String start = ad.getStartTime();
        boolean startsAfterEnd = CommonTextUtils.isDateAfter(start, end);// 开始时间是否晚于截止时间
        boolean isAfter = CommonTextUtils.isDateAfter(now, ad.getEndTime());// 是否已过期
        return !isAfter && !startsAfterEnd;
    }


}
