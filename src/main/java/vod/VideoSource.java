/*
 * Parses a playback API response into a video id plus the first play entry's URL and size. The
 * response status is checked before the body is read; blank input returns null, and every other
 * failure, including a bad status or a missing id, ends as an AppException built by
 * wrapParseFailure.
 */
package vod;

import androidx.annotation.Nullable;

import app.menu.model.ApiResult;
import app.menu.model.CodeResult;
import app.menu.model.IdentifiedModel;
import app.storage.AppException;

import cn.melrenia.qjm.common.CommonTextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class VideoSource extends IdentifiedModel {
    private String videoId;
    private String url;

    @Nullable
    public static VideoSource parse(String json) throws AppException {
        if (CommonTextUtils.isBlank(json)) {
            return null;
        }
        try {
            ApiResult result = CodeResult.parse(json);
            if (!result.isSuccess()) {
                // A non-success status is logged with its code and message before the throw.
                LogUtil.e("服务器端接口返回错误,code:" + result.getStatus().code + ",message: " + result.getMessage());
                throw AppException.wrapParseFailure(new RuntimeException(result.getMessage()));
            }
            VideoSource source = new VideoSource();
            JSONObject rootNode = new JSONObject(json);
            // A missing data, VideoBase, PlayInfoList or PlayInfo node makes the opt call return
            // null, and the NullPointerException that follows is wrapped by the catch below.
            JSONObject dataNode = rootNode.optJSONObject("data");
            JSONObject videoBase = dataNode.optJSONObject("VideoBase");
            source.videoId = videoBase.optString("VideoId");
            if (CommonTextUtils.isBlank(source.videoId)) {
                throw AppException.wrapParseFailure(new RuntimeException("接口异常，为获取到视频id"));
            }
            JSONObject playInfoListNode = dataNode.optJSONObject("PlayInfoList");
            JSONArray playInfo = playInfoListNode.optJSONArray("PlayInfo");
            // Only the first PlayInfo entry is used; with an empty array url stays null and width
            // and height stay zero.
            if (playInfo.length() > 0) {
                JSONObject tmp = playInfo.getJSONObject(0);
                source.url = tmp.optString("PlayURL");
                source.width = tmp.optInt("Width");
                source.height = tmp.optInt("Height");
            }
            return source;
        } catch (Exception e) {
            e.printStackTrace();
            // Only the caught exception's message is kept in the wrapped failure.
            throw AppException.wrapParseFailure(new RuntimeException("解析列表页节点出错了:" + e.getMessage()));
        }
    }

    public String getUrl() {
        return url;
    }

    public String getVideoId() {
        // Gives an empty string instead of null when no id is set.
        return videoId == null ? "" : videoId;
    }

    /**
     * Set in parse from the first play entry's Width and Height.
     */
    private int width, height;

}
