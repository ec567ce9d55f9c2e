/*
 * Reverse geocodes one coordinate through the AMap web service. reverseGeocode checks the key and
 * coordinates, buildParams fills the URL template and sets the request limits, and requestAddress
 * sends the GET through xUtils and parses the body into a GeoResponse. The ResponseCallback gets
 * onSuccess with false when the status succeeds, and otherwise onError with the status message,
 * the HTTP error text or the parse exception's message. Invalid input returns without calling it.
 */
package geocode;

import androidx.annotation.NonNull;

import cn.melrenia.qjm.common.CommonTextUtils;

import callback.ResponseCallback;

import geo.location.GeoResponse;

import java.util.HashMap;

import http.HttpCallback;

import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

import util.UrlTemplate;

public class GeoCoderTask {

    private final LatLonPoint location;
    private final String key;

    public GeoCoderTask(@NonNull LatLonPoint location, String key) {
        this.location = location;
        this.key = key;
    }

    //构造请求参数
    private RequestParams buildParams() {
        RequestParams requestParams = new RequestParams();
        String AMAP_API = "https://restapi.amap.com/v3/geocode/regeo?output=json&location=${longitude},${latitude}&key=${key}&radius=200&extensions=base";
        // The template puts longitude first, so a point at longitude 116.4 and latitude 39.9
        // yields location=116.4,39.9 in the query.
        String urlPath = UrlTemplate.expand(AMAP_API, new HashMap<String, Object>() {
            {
                put("longitude", location.getLongitude());
                put("latitude", location.getLatitude());
                put("key", key);
            }
        });
        requestParams.setMethod(HttpMethod.GET);
        requestParams.setUri(urlPath);
        //设置重试次数
        requestParams.setMaxRetryCount(2);
        //设置连接超时
        requestParams.setConnectTimeout(3000);
        requestParams.setReadTimeout(3000);
        return requestParams;
    }

    private void requestAddress(ResponseCallback<GeoResponse> callback) {
        RequestParams params = buildParams();
        x.http().get(params, new HttpCallback<String>() {
            @Override
            public void onErr(String msg) {
                callback.onError(msg);
            }

            @Override
            public void onSucc(String s, UriRequest request) {
                try {
                    GeoResponse geoResponse = GeoResponse.parseGeocode(s, location);
                    if (geoResponse.isSuccess()) {
                        callback.onSuccess(false, geoResponse);
                    } else {
                        callback.onError(geoResponse.getStatus().getMessage());
                    }
                } catch (Exception e) {
                    LogUtil.e("从经纬度获取地址信息出错了：" + e.getMessage());
                    e.printStackTrace();
                    // Parse failures go through onErr so the caller sees them as ordinary errors.
                    onErr(e.getMessage());
                }
            }
        });
    }


    public void reverseGeocode(ResponseCallback<GeoResponse> callback) {
        // Values at or below zero count as invalid, so a missing or blank key, or any southern
        // latitude or western longitude, ends the call with no callback.
        if (CommonTextUtils.isBlank(key)
                || location == null
                || location.getLatitude() <= 0
                || location.getLongitude() <= 0) {
            return;
        }
        requestAddress(callback);
    }

    //经纬度
    public static class LatLonPoint {
        private final double longitude;
        private final double latitude;

        /**
         * Takes longitude before latitude, so swapped arguments query a different place without
         * any error.
         */
        public LatLonPoint(double longitude, double latitude) {
            super();
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
