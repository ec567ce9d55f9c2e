package cn.melrenia.qjm.model.media;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The key a live channel's stream is known by at the stream server ({@code keyInfo} of a channel).
 */
public class GenericKeyInfo implements Serializable {
    private String genericKey;

    public static GenericKeyInfo parse(JSONObject json) {
        // A channel without a keyInfo object gets null here, so getKeyInfo of such a channel
        // returns null.
        if (json == null) {
            return null;
        }
        GenericKeyInfo info = new GenericKeyInfo();
        info.genericKey = json.optString("genericKey");
        return info;
    }

    public String getGenericKey() {
        return genericKey;
    }
}
