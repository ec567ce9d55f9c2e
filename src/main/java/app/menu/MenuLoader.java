/*
 * Loads a MenuConfig either from local data or from a remote endpoint, and always reports through
 * a ResponseCallback. loadMenu picks the path: with useCache set it goes straight to
 * loadCachedMenu; otherwise fetchRemoteMenu sends the version and channel, keeps a valid
 * downloaded menu, and falls back to loadCachedMenu on every other outcome. loadCachedMenu tries
 * the context cache first and then the bundled asset file. The boolean passed to onSuccess is
 * false only for a freshly downloaded menu and true for local data.
 */
package app.menu;

import androidx.annotation.NonNull;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.FileUtils;

import java.util.HashMap;

import app.menu.model.MenuConfig;
import callback.ResponseCallback;
import http.HttpCallback;
import http.HttpHelper;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

public class MenuLoader {
    private AppContext context;
    private boolean useCache;
    private String channel;

    public MenuLoader(@NonNull AppContext context, @NonNull String channel, boolean useCache) {

        this.context = context;
        this.useCache = useCache;
        this.channel = channel;
    }


    /**
     * A cached config counts only when both its left and main menus are non-null; otherwise the
     * asset file is parsed and returned only if it is valid.
     */
    private MenuConfig loadCachedMenu() {
        MenuConfig config = context.getCatalogMenuCache();
        if (config != null && config.getLeftMenu() != null && config.getMainMenu() != null) {
            LogUtil.e("从Cache中返回了栏目及菜单数据");
            return config;
        } else {
            // 说明Cache目录下没有，读取assets目录下的数据
            try {
                String jsonString = FileUtils.readAssetFile(context, "android-menu.json");
                if (!CommonTextUtils.isBlank(jsonString)) {
                    LogUtil.e("开始使用assets目录下的栏目及菜单文件");
                    MenuConfig menu = MenuConfig.parse(jsonString);
                    if (menu != null && menu.isValid()) {
                        return menu;
                    } else {
                        LogUtil.e("获取更新栏目及菜单数据失败");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("获取更新栏目及菜单数据出错：" + e.getMessage());
            }
        }
        // Reached when the asset gave nothing usable, so the cache value comes back as is; it may
        // be null or a config lacking a menu, which means callers see null only when the cache
        // itself was empty.
        return config;
    }

    private void fetchRemoteMenu(final ResponseCallback<MenuConfig> callback, final int version) {
        // Version and channel go into the request parameters through an anonymous map initialiser
        // that captures both values.
        RequestParams fileParams = HttpHelper.buildRequest("https://menu.example/app_config/menu/android_menu.php", new HashMap<String, Object>() {
            {
                put("version", version);
                put("channel", channel);
            }
        }, null);
        LogUtil.e("发送的栏目及菜单版本：" + version + "，渠道：" + channel);
        // No cookies, up to 3 retries and a 3000 ms read timeout, so a slow server quickly leads
        // to the local fallback in onErr.
        fileParams.setUseCookie(false);
        fileParams.setMaxRetryCount(3);
        fileParams.setReadTimeout(3000);
        try {
            HttpHelper.request(fileParams, new HttpCallback<String>() {
                @Override
                public void onErr(String errMsg) {
                    LogUtil.e("获取远程栏目及菜单配置出错，开始加载缓存逻辑:" + errMsg);
                    MenuConfig menu = loadCachedMenu();
                    if (menu != null) {
                        callback.onSuccess(true, menu);
                    } else {
                        callback.onError("从远程没有下载到数据，而且从缓存及assest下也没有获取到栏目及菜单显示数据");
                    }
                }

                @Override
                public void onSucc(String result, UriRequest request) {
                    try {
                        // 204 or 304 means there is nothing new to apply, so control falls through
                        // to the local load below.
                        if (request.getResponseCode() == 204 || request.getResponseCode() == 304) {
                            LogUtil.e("栏目及菜单配置文件返回状态码：" + request.getResponseCode() + " ，加载缓存配置");
                        } else if (!CommonTextUtils.isBlank(result)) {
                            MenuConfig menu = MenuConfig.parse(result);
                            // A null from parse throws here, and the catch below turns that into
                            // the same local fallback.
                            if (menu.isValid()) {
                                LogUtil.e("保存刷新的栏目及菜单数据");
                                context.saveCatalogMenu(menu);
                                // The stored version is only ever raised; for example, with 5
                                // stored and 3 received, the menu is saved but the version stays
                                // 5.
                                if (context.getCatalogMenuVersion() < menu.getVersion()) {
                                    context.saveCatalogMenuVersion(menu.getVersion());
                                }
                                callback.onSuccess(false, menu);
                                // Returning here is what skips the local fallback after a
                                // successful download.
                                return;
                            } else {
                                LogUtil.e("获取更新栏目及菜单数据失败");
                            }
                        } else {
                            LogUtil.e("没有下载到远程栏目及菜单数据");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e("获取远程栏目及菜单配置出错，开始加载缓存逻辑:" + e.getMessage());
                    }
                    // Reached on 204/304, a blank body, an invalid menu or any exception above.
                    MenuConfig menu = loadCachedMenu();
                    if (menu != null) {
                        callback.onSuccess(true, menu);
                    } else {
                        callback.onError("");
                    }
                }
            });
        } catch (Throwable throwable) {
            // A failure while submitting the request is reported directly, without trying the
            // local data.
            LogUtil.e("获取远程栏目及菜单配置出错:" + throwable.getMessage());
            callback.onError(throwable.getMessage());
        }
    }

    /**
     * With useCache set, the version argument is ignored and no network call is made.
     */
    public void loadMenu(final ResponseCallback<MenuConfig> callback, final int version) {
        if (this.useCache) {
            MenuConfig menu = loadCachedMenu();
            if (menu != null) {
                callback.onSuccess(true, menu);
            } else {
                callback.onError("从缓存读取栏目菜单数据失败");
            }
        } else {
            fetchRemoteMenu(callback, version);
        }
    }

}
