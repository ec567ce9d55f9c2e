package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A cached value by name, in the table vod_extends_attrib: the play URL of a video by its id,
 * stamped with the time (Unix seconds) it was cached.
 */
@Entity(tableName = "vod_extends_attrib", indices = {@Index("cacheTime")})
public class ApiResult {
    private String playUrl;
    @PrimaryKey
    @NonNull
    private String vid = "";
    // In Unix seconds; compare it with System.currentTimeMillis() / 1000, not with milliseconds.
    private long cacheTime;

    // name becomes the primary key vid, so the same name addresses the same row; e.g. created at
    // 1700000000123 ms, cacheTime is 1700000000.
    public static ApiResult create(String name, String value) {
        ApiResult result = new ApiResult();
        result.vid = name;
        result.playUrl = value;
        result.cacheTime = System.currentTimeMillis() / 1000;
        return result;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    @NonNull
    public String getVid() {
        return vid;
    }

    public void setVid(@NonNull String vid) {
        this.vid = vid;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }
}
