/*
 * Fetches a URL on an xUtils background task and hands the parsed Response to the caller's
 * callback. A blank url is rejected at once through onErr without starting a task. Otherwise
 * sendSync blocks inside doBackground, a failure goes to callback.onError, and the body is parsed
 * with Response.parse before callback.onSuccess.
 */
package cn.melrenia.qjm.ui.api;

import androidx.annotation.NonNull;

import app.storage.AppException;
import cn.melrenia.qjm.common.CommonTextUtils;
import http.BaseApi;
import http.HttpCallback;
import http.HttpHelper;
import upload.Response;

import org.xutils.common.task.AbsTask;
import org.xutils.x;

public class TaskApi extends BaseApi {
    public void loadContent(@NonNull String url, HttpCallback<Response> callback) throws AppException {
        if (CommonTextUtils.isBlank(url)) {
            callback.onErr("必要参数不能为空");
            return;
        }
        try {
            x.task().start(new AbsTask<String>() {
                @Override
                protected String doBackground() throws Throwable {
                    return HttpHelper.sendSync(HttpHelper.buildRequest(url, null, null));
                }

                @Override
                protected void onError(Throwable e, boolean b) {
                    e.printStackTrace();
                    callback.onError(e, b);
                }

                @Override
                protected void onSuccess(String s) {
                    Response response = Response.parse(s);
                    callback.onSuccess(response);
                }
            });
        } catch (Exception e) {
            // Only a failure while starting the task is caught here; errors in the background work
            // reach onError instead.
            throw AppException.wrapJsonFailure(e);
        }
    }
}
