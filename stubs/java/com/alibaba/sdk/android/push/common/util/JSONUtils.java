/*
 * Stand-in for Aliyun mobile push (com.aliyun.ams:alicloud-android-push; not served here):
 * turns a push payload's JSON object into a map of strings.
 */
package com.alibaba.sdk.android.push.common.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtils {
    private JSONUtils() {
    }

    /**
     * Each top-level key with its value as a string; null for a null object.
     */
    public static Map<String, String> toMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            map.put(key, value == null || value == JSONObject.NULL ? null : String.valueOf(value));
        }
        return map;
    }
}
