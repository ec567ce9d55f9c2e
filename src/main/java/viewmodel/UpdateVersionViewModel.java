/*
 * Fetches the update JSON and publishes the parsed AppVersionInfo on result only when its version
 * code is higher than the running app's, else null. A parse failure and a network error both log
 * and end in null, so an observer treats null as nothing to offer.
 */
package viewmodel;

import androidx.lifecycle.LiveData;

import org.xutils.common.util.LogUtil;
import org.xutils.http.request.UriRequest;

import app.base.viewmodel.BaseViewModel;
import http.HttpCallback;
import http.HttpHelper;
import model.AppVersionInfo;

/**
 * The app update on offer: the server's newest version when it is newer than this app, else null.
 */
public class UpdateVersionViewModel extends BaseViewModel<AppVersionInfo> {
    static final String UPDATE_URL = "https://www.portal.example/app_config/update/fy/android_update.json";

    public LiveData<AppVersionInfo> getUpdateInfoData() {
        return result;
    }

    public void loadUpdateInfo() {
        HttpHelper.request(HttpHelper.buildRequest(UPDATE_URL, null, null), new HttpCallback<String>() {
            @Override
            public void onSucc(String json, UriRequest request) {
                try {
                    AppVersionInfo info = AppVersionInfo.parse(json);
                    // An equal code is not an update: with the app at 271, a server code of 271
                    // gives null and 272 gives the info.
                    result.setValue(info.getVersionCode() > appContext.getVersionCode() ? info : null);
                } catch (Exception e) {
                    LogUtil.e("解析升级信息出错: " + e.getMessage());
                    result.setValue(null);
                }
            }

            @Override
            public void onErr(String message) {
                LogUtil.e("获取升级信息出错: " + message);
                result.setValue(null);
            }
        });
    }
}
