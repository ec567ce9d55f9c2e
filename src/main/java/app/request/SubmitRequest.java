package app.request;

import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

import java.util.HashMap;

import app.menu.model.ApiResult;
import app.menu.model.CodeResult;
import callback.ResponseCallback;
import http.HttpCallback;
import http.HttpHelper;

/**
 * Asks the account server to send a verification code by SMS to a phone number. On success the
 * callback gets the phone number back; otherwise the server's message.
 */
public class SubmitRequest {
    private static final String SEND_CODE_URL = "https://h5.portal.example/api/User/sendVerificationCode";

    private final String phoneNumber;

    public SubmitRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void execute(final ResponseCallback<String> callback) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("account", phoneNumber);
        // The body carries only the account field, and no extra headers are passed.
        RequestParams params = HttpHelper.buildRequest(SEND_CODE_URL, null, body);
        HttpHelper.request(params, new HttpCallback<String>() {
            @Override
            public void onSucc(String json, UriRequest request) {
                ApiResult result = CodeResult.parse(json);
                if (result.isSuccess()) {
                    // fromCache is always false because the code comes from a fresh request. The
                    // phone number is handed back so the caller knows where the code was sent.
                    callback.onSuccess(false, phoneNumber);
                } else {
                    callback.onError(result.getMessage());
                }
            }

            @Override
            public void onErr(String message) {
                // A transport failure reaches the caller the same way as a refusal from the
                // server.
                callback.onError(message);
            }
        });
    }
}
