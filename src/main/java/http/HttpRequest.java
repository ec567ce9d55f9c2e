/*
 * Sends a GET with the video id as the vid query value and hands the reply to VideoSource.parse.
 * The parsed result goes to the callback's onSuccess with false as the first argument.
 */
package http;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

import java.util.HashMap;

import app.storage.AppException;
import callback.ResponseCallback;
import vod.VideoSource;

/**
 * Asks the server for the play address of one on-demand video, by its video id.
 */
public class HttpRequest {
    private static final String PLAY_INFO_URL = "https://h5.portal.example/api/Vod/getPlayInfo";

    private final String videoId;

    public HttpRequest(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Returns the Cancelable from xUtils, so the caller can stop the request before it answers.
     */
    public Callback.Cancelable execute(final ResponseCallback<VideoSource> callback) {
        HashMap<String, Object> query = new HashMap<>();
        query.put("vid", videoId);
        RequestParams params = HttpHelper.buildRequest(PLAY_INFO_URL, query, null);
        return HttpHelper.request(params, new HttpCallback<String>() {
            @Override
            public void onSucc(String json, UriRequest request) {
                try {
                    callback.onSuccess(false, VideoSource.parse(json));
                } catch (AppException e) {
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onErr(String message) {
                callback.onError(message);
            }
        });
    }
}
