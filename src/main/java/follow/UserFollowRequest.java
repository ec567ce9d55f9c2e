/*
 * Posts the user id as a form body through HttpHelper and passes the followed flag from the
 * reply's data object to the callback, so one call either follows or unfollows. Failures reach
 * onError in three ways: a transport error, a reply code that is not a success, or a reply whose
 * data can't be read.
 */
package follow;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

import java.util.HashMap;

import app.menu.model.ApiResult;
import app.menu.model.CodeResult;
import callback.ResponseCallback;
import http.HttpCallback;
import http.HttpHelper;

/**
 * Follows a user, or stops following one already followed, for the signed-in user. The callback
 * gets whether the user is followed afterwards.
 */
public class UserFollowRequest {
    private static final String FOLLOW_URL = "https://h5.portal.example/api/User/follow";

    private final int userId;

    public UserFollowRequest(int userId) {
        this.userId = userId;
    }

    public void execute(final ResponseCallback<Boolean> callback) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("user_id", userId);
        RequestParams params = HttpHelper.buildRequest(FOLLOW_URL, null, body);
        HttpHelper.request(params, new HttpCallback<String>() {
            @Override
            public void onSucc(String json, UriRequest request) {
                ApiResult result = CodeResult.parse(json);
                if (!result.isSuccess()) {
                    callback.onError(result.getMessage());
                    return;
                }
                // A success reply without a data object ends in onError, and a data object without
                // followed gives false. The first argument to onSuccess is always false.
                try {
                    callback.onSuccess(false, new JSONObject(json).getJSONObject("data").optBoolean("followed"));
                } catch (Exception e) {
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
