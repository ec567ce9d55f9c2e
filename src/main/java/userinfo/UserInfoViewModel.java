package userinfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

import java.io.File;
import java.util.HashMap;

import app.base.viewmodel.BaseViewModel;
import cn.melrenia.qjm.common.CommonTextUtils;
import http.HttpCallback;
import http.HttpHelper;
import upload.Response;

/**
 * Uploads a picture of the signed-in user (avatar or profile banner) and passes the server's
 * answer, with the stored file's URL, to getResult().
 */
public class UserInfoViewModel extends BaseViewModel<Response> {
    private static final String UPLOAD_URL = "https://h5.portal.example/api/Upload/file";

    /**
     * Handle of the running upload, cancelled in onCleared.
     */
    private Callback.Cancelable uploadHandle;

    /**
     * Sends the file at path as a multipart "file" part.
     */
    public void uploadFile(String path) {
        // A blank path, or one that is not a regular file such as a directory, is reported through
        // the same result as a server failure, and no request is sent.
        if (CommonTextUtils.isBlank(path) || !new File(path).isFile()) {
            result.setValue(failure("错误：文件不存在."));
            return;
        }
        RequestParams params = HttpHelper.buildRequest(UPLOAD_URL, null, new HashMap<>());
        params.setMultipart(true);
        // The part is always labelled image/jpeg, whatever the file holds.
        params.addBodyParameter("file", new File(path), "image/jpeg");
        // A second call overwrites the handle, so onCleared can cancel only the latest upload.
        uploadHandle = HttpHelper.request(params, new HttpCallback<String>() {
            @Override
            public void onSucc(String json, UriRequest request) {
                result.setValue(Response.parse(json));
            }

            @Override
            public void onErr(String message) {
                result.setValue(failure("错误：" + message));
            }
        });
    }

    /**
     * Builds a {code:1, message} reply and parses it like a server answer, so observers get one
     * Response shape; its url is null, so isSuccess() is always false.
     */
    private static Response failure(String message) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("code", 1);
            reply.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Response.parse(reply.toString());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (uploadHandle != null && !uploadHandle.isCancelled()) {
            uploadHandle.cancel();
        }
    }
}
