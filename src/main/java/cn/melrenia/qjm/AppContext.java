/*
 * Process-wide application object that the rest of the app reaches through getInstance() once
 * onCreate has stored the instance. It keeps user settings, login data, cached menu, theme and
 * other config objects in DataCache. A name-to-JSON map in memory sits in front of the
 * EntityExecutor database. It publishes the login session and the device location through LiveData
 * that screens observe. It also drives the AMap location client, the push and crash-report SDKs,
 * dark mode, cache clearing, and the headers and user agent sent with HTTP requests. onCreate
 * initializes MMKV and xUtils only in the main process and the push factory in every process, so
 * helpers that depend on those belong after it.
 */
package cn.melrenia.qjm;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebStorage;
import android.webkit.WebView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.MutableLiveData;

import app.storage.DataCache;

import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.FileUtils;
import cn.melrenia.qjm.common.IdentityUtils;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.database.executer.EntityExecutor;
import cn.melrenia.qjm.ui.media.base.MediaPlayerManager;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.HonorRegister;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;

import theme.MenuThemeBean;
import app.model.post.PostItemBase;
import app.menu.model.MenuConfig;
import app.user.model.LoginSession;
import app.user.model.UserInfo;
import callback.ResponseCallback;
import geocode.GeoCoderTask;
import geo.location.GeoResponse;
import geo.location.LocationInfo;
import author.RecommendAuthors;
import androidx.collection.SimpleArrayMap;
import app.model.ContentModel;
import http.HttpHelper;
import com.tencent.mmkv.MMKVLogLevel;
import xsq.XsqConfig;
import callback.DataCallback;
import entity.ApiResult;
import config.AppConfig;
import config.DarkModeFormatter;
import config.ThemeSettings;
import oss.OssStsToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class AppContext extends Application {

    /**
     * Set only by the first onCreate. getInstance returns null before that, and
     * initLocationClient, initCrashReport and initPush pass this static rather than this.
     */
    private static AppContext appInstance;
    /**
     * Filled from the manifest's debuggable flag in the main process's onCreate, and otherwise
     * left false. initCrashReport and initPush read it to pick the SDK logging setup.
     */
    public boolean debugMode;
    /**
     * Static lazy cache of the list config taken from the catalog menu. getConfig fills it, and
     * resetConfig (also called by clearAllCache and onTerminate) empties it so the next getConfig
     * reloads it from DataCache.
     */
    private static AppConfig cachedConfig;
    /**
     * Created on the first startLocation that passes canLocate, and reused by every later call.
     */
    private AMapLocationClient locationClient;
    /**
     * All entries are handed to StorageUtils.hasPermissions by canLocate before any location
     * request.
     */
    public String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};

    private MediaPlayerManager mediaPlayerManager;

    /**
     * Name-to-string map in front of the EntityExecutor database. cacheValue and loadCacheOrFetch
     * fill it. clearMemory, clearMemoryAndDb and onTerminate empty it.
     */
    private final SimpleArrayMap<String, String> memoryCache = new SimpleArrayMap<>();
    /**
     * Runs one task at a time, in submission order, on its own thread; getExecutor hands it out.
     */
    private final java.util.concurrent.Executor backgroundExecutor = java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * Static, so every reader of the class sees one login session. initUserInfo publishes with
     * setValue, which needs the main thread. saveLoginInfo and cleanLoginInfo use postValue, which
     * may be called from any thread.
     */
    private static final MutableLiveData<LoginSession> userLiveData = new MutableLiveData<>();

    /**
     * Receives a LocationInfo either straight from the listener for a location abroad, or through
     * updateLocation when a city changes.
     */
    private final MutableLiveData<LocationInfo> locationLiveData = new MutableLiveData<>();

    /**
     * On Android P and later the platform call gives the name. Earlier versions read the first
     * line of /proc/<pid>/cmdline, and trim() also strips the NUL padding that file carries, since
     * trim removes every char up to U+0020. A read failure yields null, which onCreate treats as
     * the main process.
     */
    private static String getProcessNameCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return getProcessName();
        } else {
            BufferedReader cmdlineReader = null;
            try {
                cmdlineReader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"));
                String processName = cmdlineReader.readLine();
                if (!TextUtils.isEmpty(processName)) {
                    processName = processName.trim();
                }
                return processName;
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (cmdlineReader != null) {
                    try {
                        cmdlineReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Reads the web geocoding key before the null check, so the listener captures it. Returns
     * early when a client exists, which means the location mode chosen here from the network state
     * at creation time stays fixed for the client's life.
     */
    private void initLocationClient() {
        try {
            //高德地图key
            final String amapKey = getMetaData("amap_web_key", null);
            if (locationClient != null) {
                return;
            }
            // 初始化定位
            locationClient = new AMapLocationClient(appInstance);
            //停止后台定位
            locationClient.disableBackgroundLocation(true);
            AMapLocationClientOption option = new AMapLocationClientOption();
            // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            //如果网络可用
            if (isNetworkConnected()) {
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            } else {
                //仅设备模式,不需要网络连接的定位方式
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            }
            // Each startLocation gives a single fix with no cached fallback, and asks for an
            // address in Chinese.
            option.setOnceLocation(true);
            option.setOnceLocationLatest(false);
            option.setNeedAddress(true);
            option.setLocationCacheEnable(false);
            option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.ZH);
            // 给定位客户端对象设置定位参数
            locationClient.setLocationOption(option);
            // 设置定位监听
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // 定位成功回调信息，设置相关消息
                    if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
                        LocationInfo result = LocationInfo.fromAMapLocation(aMapLocation);
                        //true：定位到国外,LiveData传递
                        if (result.isAbroad()) {
                            locationLiveData.setValue(result);
                            return;
                        }
                        //地址不是空字符串,更新UI
                        if (!CommonTextUtils.isBlank(result.getAddress())) {
                            //高德sdk获取到的地址信息不为空,刷新地标
                            updateLocation(result);
                            return;
                        }
                        //坐标不为零
                        if (Math.abs(result.getLatitude()) > 0.0 && Math.abs(result.getLongitude()) > 0.0) {
                            //存在经纬度,但地址缺失
                            if (!CommonTextUtils.isBlank(amapKey)) {
                                //使用高德地图 Web Api
                                GeoCoderTask.LatLonPoint latLonPoint = new GeoCoderTask.LatLonPoint(result.getLongitude(), result.getLatitude());
                                //执行请求
                                new GeoCoderTask(latLonPoint, amapKey).reverseGeocode(new ResponseCallback<GeoResponse>() {
                                    @Override
                                    public void onSuccess(boolean cache, GeoResponse response) {
                                        // The geocoded location still passes updateLocation's
                                        // valid-city and equality checks.
                                        updateLocation(response.getLocation());
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        LogUtil.e("调用高德地理解析接口错误:" + errorMessage);
                                        //回调地址错误,继续刷新UI
                                        updateLocation(result);
                                    }
                                });
                            }
                        } else {
                            // Reached when either coordinate is exactly 0.
                            LogUtil.e("定位sdk返回的信息不正确，没有经纬度，无法继续通过web api查询地理信息.");
                        }
                    } else {
                        if (null != aMapLocation) {
                            LogUtil.e("定位失败, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                        } else {
                            LogUtil.e("定位失败, aMapLocation = null");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building the client or its options ends up here and is logged;
            // startLocation's own catch covers what follows.
            LogUtil.e("初始化定位参数错误:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Never returns null. A failed lookup gives an empty PackageInfo whose versionName is null, so
     * getVersionName can return null.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo info;
        try {
            String pkName = this.getPackageName();
            info = getPackageManager().getPackageInfo(pkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
            info = null;
        }
        return null == info ? new PackageInfo() : info;
    }

    private boolean isDebuggable() {
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = getApplicationInfo();
            // Bit test on the application flags: a flags value with FLAG_DEBUGGABLE (bit 1, value
            // 2) set gives true, and any other gives false.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception ignored) {
        }
        return debuggable;
    }

    public static AppContext getInstance() {
        return appInstance;
    }

    /**
     * Needs the qj channel, the user's locate-display setting (default true), an agreed privacy
     * policy, and then the location permissions. It returns false at the first missing condition
     * without asking for anything.
     */
    public boolean canLocate() {
        //必须是定位版本
        if (isQjChannel() && isLocateDisplayEnabled() && isPolicyAgreed()) {
            return StorageUtils.hasPermissions(appInstance, appInstance.locationPermissions);
        }
        return false;
    }

    /**
     * Drops null results and results without a valid city. It also skips a result equal to the
     * current LiveData value, so observers fire only on a real change.
     */
    private void updateLocation(LocationInfo result) {
        if (result != null && result.isValidCity()) {
            LocationInfo curr = this.locationLiveData.getValue();
            if (result.equals(curr)) {
                LogUtil.e("与上一次定位地址相同,UI无需调整");
                return;
            }
            //地址存在且发生了变化
            this.locationLiveData.setValue(result);
        } else {
            LogUtil.e("本次定位无效,没有获取到地址信息,UI不需要调整");
        }
    }

    public void saveXsqValue(int value) {
        // An int under the same key that getXsqVersion reads, which defaults to 1 when nothing is
        // stored.
        DataCache.getInstance().putInt("XSQ_fy_92", value);
    }

    /**
     * Answers through the callback in one of three ways. A blank key gets null at once. A memory
     * hit is answered synchronously with ApiResult.create(key, json). A miss is loaded by
     * EntityExecutor. Only the miss returns a Cancelable; the other two return null, so callers
     * must check before cancelling.
     */
    public Callback.Cancelable loadCacheOrFetch(@NonNull String key, DataCallback<ApiResult> callback) {
        if (CommonTextUtils.isBlank(key)) {
            callback.onResult(null);
            return null;
        }
        String json = memoryCache.get(key);
        if (CommonTextUtils.isBlank(json)) {
            // 缓存未找到,从数据库加载
            return EntityExecutor.getInstance().loadByName(new DataCallback<ApiResult>() {
                @Override
                public void onResult(ApiResult result) {
                    if (result != null && result.getPlayUrl() != null) {
                        // Only the play URL is kept in memory, so a later hit for this key
                        // rebuilds an ApiResult from the key and that URL alone. Rows without a
                        // play URL are reported as null and never cached.
                        memoryCache.put(key, result.getPlayUrl());
                        callback.onResult(result);
                        return;
                    }
                    //没有查询到
                    callback.onResult(null);
                }
            }, key);
        } else {
            //内存缓存存在数据
            callback.onResult(ApiResult.create(key, json));
        }
        return null;
    }

    /**
     * 启动定位,确保有地址信息和地标（判断是否有权限）
     */
    public void startLocation() {
        try {
            if (canLocate()) {
                if (locationClient == null) {
                    //初始化限制过了基本不会出问题了
                    initLocationClient();
                }
                // Both running requests are stopped before a new one-shot request starts, so
                // repeated calls do not overlap. Exceptions here, including one from an
                // uninitialized client, are caught below and only printed.
                locationClient.stopLocation();
                locationClient.stopAssistantLocation();
                locationClient.startLocation();
            } else {
                LogUtil.e("无法启动定位：1、用户未启用该功能.2、不是主App.3、没有同意隐私权限.4、未启用手机精确定位权限");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pass true only when the client is no longer needed (onTerminate does); false just halts the
     * current request.
     */
    public void stopLocation(boolean destroy) {
        try {
            if (locationClient != null) {
                locationClient.stopLocation();
                if (destroy) {
                    locationClient.onDestroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPolicyAgreed() {
        return DataCache.getInstance().getBoolean("policy_agrement");
    }

    @NonNull
    public ThemeSettings getThemeOrDefault() {
        AppConfig appConfig = getConfig();
        //使用缓存的主题或者新的主题
        return appConfig != null && appConfig.getTheme() != null ? appConfig.getTheme() : new ThemeSettings();
    }

    /**
     * Dark mode ignores the configured color and returns the caller's default. Otherwise a code
     * such as "#FF5722" parses to 0xFFFF5722. An unparsable code is logged and the default is
     * used.
     */
    @ColorInt
    public int getThemeColor(@ColorInt int defaultColor) {
        if (this.isDarkMode()) {
            return defaultColor;
        }
        ThemeSettings cfg = getThemeOrDefault();
        if (cfg.hasColorCode()) {
            try {
                //有效颜色代码
                return Color.parseColor(cfg.getColorCode());
            } catch (Exception e) {
                LogUtil.e("颜色代码转换错误,请检查配置.");
                e.printStackTrace();
            }
        }
        return defaultColor;
    }

    @ColorInt
    public int getColorCompat(Resources resources, @ColorRes int resId) {
        if (!this.isDarkMode()) {
            ThemeSettings cfg = getThemeOrDefault();
            if (cfg.hasColorCode()) {
                try {
                    //有效颜色代码
                    return Color.parseColor(cfg.getColorCode());
                } catch (Exception e) {
                    LogUtil.e("颜色代码转换错误,请检查配置.");
                    e.printStackTrace();
                }
            }
        }
        //获取资源中的色值
        return resources.getColor(resId);
    }

    @Px
    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name; the identifier is 0 when
        // the dimension is absent, and then the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Uses the static instance, so it must run after onCreate. The debug flag marks this device as
     * a development device in Bugly.
     */
    public void initCrashReport() {
        //腾讯bugly错误日志收集工具
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appInstance);
        if (debugMode) {
            //测试状态
            CrashReport.setIsDevelopmentDevice(appInstance, true);
        } else {
            //部署状态
            CrashReport.setIsDevelopmentDevice(appInstance, false);
        }
        //初始化Bugly
        CrashReport.initCrashReport(appInstance, strategy);
    }

    public void initMobSdk() {
        //初始化MobSdk
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
    }

    /**
     * Called at the end of every process's onCreate, and it must come before initPush, which
     * obtains the push service from this factory.
     */
    public void initPushFactory() {
        //初始化推送SDK工厂
        PushServiceFactory.init(appInstance);
    }

    /**
     * Lazy load from the catalog menu cache. When nothing is cached the field stays null and the
     * lookup is retried on every call until something is saved.
     */
    public AppConfig getConfig() {
        if (cachedConfig == null) {
            MenuThemeBean bean = getThemeFromCache();
            if (bean != null) {
                cachedConfig = bean.getListConfig();
            }
        }
        return cachedConfig;
    }

    public boolean isDarkMode() {
        // Under FOLLOW_SYSTEM the answer comes from the current configuration's night bits.
        // Otherwise it comes from the stored option alone, so a stored FOLLOW_SYS in that case
        // reads as not dark.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            return (this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }
        return getDarkMode() == DarkModeFormatter.DarkModeOption.DARK;
    }

    public boolean isLocateDisplayEnabled() {
        return DataCache.getInstance().getBooleanOrDefault("xsq_locate_display", true);
    }

    public boolean isFirstRunAfterUpdate() {
        // The stored code defaults to 0, so a fresh install counts as a first run. Stored 41 with
        // installed 42 gives true, until markFirstRunDone stores 42.
        int version = DataCache.getInstance().getInt("versioncode", 0);
        return version < this.getVersionCode();
    }

    public boolean isAndroid10OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public boolean hasLoginUser() {
        LoginSession user = userLiveData.getValue();
        return user != null && user.isValid();
    }

    public boolean isQjChannel() {
        // Case-insensitive comparison of the channel returned by getChannel with "qj"; canLocate
        // depends on it.
        return getChannel().equalsIgnoreCase("qj");
    }

    public boolean isNetworkConnected() {
        // Asks ConnectivityManager twice. False when there is no active network or the active one
        // is not connected.
        return ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null && ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo().isConnected();
    }

    public boolean isSwipeCloseEnabled() {
        return DataCache.getInstance().getBooleanOrDefault("swipe_close_window", true);
    }

    public void setSwipeBackEnabled(boolean enabled) {
        DataCache.getInstance().putBoolean("swipe_close_window", enabled);
    }

    public boolean isRememberLastOpenTab() {
        return DataCache.getInstance().getBooleanOrDefault("remember_last_open_tab", false);
    }

    public void setRememberLastOpenTab(boolean remember) {
        DataCache.getInstance().putBoolean("remember_last_open_tab", remember);
    }

    /**
     * Whether the bottom tab last chosen is kept for the next start: Setting's "remember last tab".
     */
    public boolean hasBottomIndexState() {
        return isRememberLastOpenTab();
    }

    /**
     * Keeps the bottom tab that the home screen opens on next.
     */
    public void resetBottomIndexState(int index) {
        DataCache.getInstance().putInt("bottom_index_state", index);
    }

    public int getBottomIndexState() {
        // Index 0 is used when no tab has been stored.
        return DataCache.getInstance().getInt("bottom_index_state", 0);
    }

    public boolean isRetainTabFragment() {
        return DataCache.getInstance().getBooleanOrDefault("retain_tab_fragment", true);
    }

    public boolean isWebBackEnabled() {
        return DataCache.getInstance().getBooleanOrDefault("web_back_enabled", true);
    }

    public boolean keepAllPages() {
        return DataCache.getInstance().getBooleanOrDefault("keep_all_pages", false);
    }

    /**
     * The stored catalog menu version defaults to 1. A server version of 3 against stored 1
     * returns true, and saveCatalogMenuVersion updates the stored value.
     */
    public boolean isCacheVersionOlder(int catalogMenuVersion) {
        return getCatalogMenuVersion() < catalogMenuVersion;
    }

    /**
     * Recursively deletes entries last modified before timeMs and returns how many deletions
     * succeeded. A directory named exceptionDir is skipped, and a null or blank name skips
     * nothing. A directory is emptied first and then deleted itself; File.delete fails on a
     * non-empty directory, so it is counted only if it ended up empty. A directory that cannot be
     * listed throws inside the try, and the count reached so far is returned.
     */
    private int deleteOldFiles(File directory, long timeMs, String exceptionDir) {
        int count = 0;
        if (directory != null && directory.isDirectory()) {
            try {
                for (File file : directory.listFiles()) {
                    if (file.isDirectory() && !CommonTextUtils.isBlank(exceptionDir) && file.getName().equals(exceptionDir)) {
                        continue;
                    }
                    if (file.isDirectory()) {
                        count += deleteOldFiles(file, timeMs, exceptionDir);
                    }
                    long lastModified = file.lastModified();
                    if (lastModified < timeMs && file.delete()) {
                        count++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    /**
     * Only switches xUtils' debug flag; the debugMode field is untouched.
     */
    public void setDebugMode(boolean debug) {
        x.Ext.setDebug(debug);
    }

    @MainThread
    public void logout() {
        // Order matters: the HTTP helper is reset and the stored session and token are removed
        // before a cleared session is saved. The existing LiveData object is cleared in place, so
        // holders of it see the cleared state. saveLoginUser throws if the cleared session has no
        // user info. initUserInfo then reloads and republishes the session with setValue, hence
        // main thread only.
        HttpHelper.reset();
        DataCache.getInstance().deleteCache("login_user_info");
        DataCache.getInstance().removeKeys("login_user_token");
        LoginSession newEntity;
        //置空用户的Token
        LoginSession loginSession = userLiveData.getValue();
        if (loginSession == null) {
            newEntity = new LoginSession().clear();
        } else {
            loginSession.clear();
            newEntity = loginSession;
        }
        saveLoginUser(newEntity);
        initUserInfo();
    }

    /**
     * Loads the stored session and, when none exists, saves a fresh one; saveLoginUser throws if
     * that fresh session carries no user info. setValue requires the main thread.
     */
    public void initUserInfo() {
        //无效用户
        LoginSession user = loadLoginUser();
        if (user == null) {
            LogUtil.e("初始化、并保存用户登录信息到SD");
            //仅初始化的时候写入才正确
            user = new LoginSession();
            saveLoginUser(user);
        }
        //更新用户状态
        userLiveData.setValue(user);
    }

    // ---- the password login of ui.UserLogin ----

    /**
     * The session of the last password login; saveLoginInfo saves it with its user.
     */
    private LoginSession passwordLogin;

    /**
     * Logs in with the user name and the encoded password (index.php?c=json&a=login): the user
     * with the server's result. Runs on the calling thread.
     */
    public UserInfo login(String userName, String encodedPassword) throws app.storage.AppException {
        // The push id goes in the query as uuid and the credentials in the form. Any failure of
        // the request is wrapped as an AppException load failure. Session and user are parsed from
        // the same JSON, and nothing is stored or published until saveLoginInfo.
        Map<String, Object> query = new HashMap<>();
        query.put("uuid", IdentityUtils.getPushId());
        Map<String, Object> form = new HashMap<>();
        form.put("account", userName);
        form.put("password", encodedPassword);
        String json;
        try {
            json = HttpHelper.sendSync(HttpHelper.buildRequest(cn.melrenia.qjm.api.ApiClient.buildUrl("https://www.api.example/index.php", "json|login", query), null, form));
        } catch (Throwable e) {
            throw app.storage.AppException.wrapLoadFailure(new Exception(e));
        }
        passwordLogin = LoginSession.fromJson(json);
        UserInfo user = UserInfo.fromJson(json);
        passwordLogin.setUserInfo(user);
        return user;
    }

    public boolean isReporter(UserInfo user) {
        return user != null && user.getUserType() == app.model.BaseModel.UserType.Reporter;
    }

    /**
     * Saves the user of the last password login, with its session, as the logged-in user; callable
     * off the main thread.
     */
    public void saveLoginInfo(UserInfo user) {
        // Storage is written synchronously: the session with its user, then the token. postValue
        // delivers the session to observers later, on the main thread.
        passwordLogin.setUserInfo(user);
        saveLoginUser(passwordLogin);
        saveUserToken(passwordLogin.getToken());
        userLiveData.postValue(passwordLogin);
    }

    /**
     * Forgets the stored login; callable off the main thread.
     */
    public void cleanLoginInfo() {
        // Unlike logout, this leaves the HTTP helper untouched and stores no replacement session.
        // The next initUserInfo therefore creates and saves a new empty session.
        DataCache.getInstance().deleteCache("login_user_info");
        DataCache.getInstance().removeKeys("login_user_token");
        userLiveData.postValue(new LoginSession().clear());
    }

    public void markFirstRunDone() {
        //标记为第一次已经启动过的APP
        LogUtil.e("off first run");
        // Stores the installed version code, after which isFirstRunAfterUpdate returns false until
        // the next version.
        DataCache.getInstance().putInt("versioncode", getVersionCode());
    }

    /**
     * The first write for a name wins while it is in memory. Blank names or JSON are ignored, and
     * the database save happens only alongside a new memory entry. After clearMemory the same name
     * is saved to the database again.
     */
    public void cacheValue(@NonNull String name, String json) {
        if (!CommonTextUtils.isBlank(name)) {
            if (!CommonTextUtils.isBlank(json)) {
                //不存在缓存,就缓存
                if (!memoryCache.containsKey(name)) {
                    memoryCache.put(name, json);
                    EntityExecutor.getInstance().saveItems(ApiResult.create(name, json));
                }
            }
        }
    }

    public MenuThemeBean getThemeFromCache() {
        MenuConfig menu = getCatalogMenuCache();
        return menu != null ? menu.getMainMenu() : null;
    }

    public String getPushId() {
        return DataCache.getInstance().getString("pushid");
    }

    /**
     * Runs background loads that hand their result on from the loading thread (XsqConfigLoader).
     */
    public java.util.concurrent.Executor getExecutor() {
        return backgroundExecutor;
    }

    public RecommendAuthors getRecommendAuthors(int dataType) {
        // One cache entry per data type: dataType 3 uses RECOMMEND_AUTHORS_KEY_3. A load or cast
        // failure is logged and gives null.
        String currKey = "RECOMMEND_AUTHORS_KEY_" + dataType;
        try {
            return (RecommendAuthors) DataCache.getInstance().loadObject(currKey);
        } catch (Exception e) {
            LogUtil.e("没有获取到缓存,key：" + currKey);
            e.printStackTrace();
        }
        return null;
    }

    public void saveRecommendAuthors(RecommendAuthors authors, int dataType) {
        DataCache.getInstance().saveObject(authors, "RECOMMEND_AUTHORS_KEY_" + dataType);
    }

    /**
     * Clears in this order: the memory map and database, the cached config, the xUtils image
     * caches, then DataCache except login_user_token. After that come WebView storage, the offline
     * html5 folder and the WebView database files. Finally every file older than now is removed
     * from the external cache (sparing its WebView folder), the update folder and the app's
     * webview directory. Any exception stops the remaining steps and is logged.
     */
    public void clearAllCache() {
        try {
            //清除内存缓存
            clearMemoryAndDb();
            //重置配置
            resetConfig();
            //清除图片缓存
            x.image().clearMemCache();
            x.image().clearCacheFiles();
            //清除应用上的数据
            DataCache.getInstance().clearExcept("login_user_token");
            //清除html5的缓存(各种数据)
            WebStorage.getInstance().deleteAllData();
            //清除离线缓存
            FileUtils.deleteFolder(StorageUtils.getCacheDirectory("html5_offline"));
            //清除webview的数据库
            deleteDatabase("webview.db");
            deleteDatabase("webview.db-shm");
            deleteDatabase("webview.db-wal");
            deleteDatabase("webviewCache.db");
            deleteDatabase("webviewCache.db-shm");
            deleteDatabase("webviewCache.db-wal");
            deleteOldFiles(this.getExternalCacheDir(), System.currentTimeMillis(), "WebView");
            deleteOldFiles(this.getExternalFilesDir("update"), System.currentTimeMillis(), null);
            // An empty exception name skips nothing here, the same as null.
            deleteOldFiles(this.getDir("webview", 0), System.currentTimeMillis(), "");
            //主线程操作
            new Handler(getMainLooper()).post(() -> Glide.get(appInstance).clearMemory());
            //子线程操作
            new Thread() {
                @Override
                public void run() {
                    try {
                        Glide.get(appInstance).clearDiskCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            LogUtil.e("清除App缓存完成");
        } catch (Exception e) {
            LogUtil.e("清除缓存出现错误：" + e.getMessage());
            e.printStackTrace();
        }
    }

    public MenuConfig getCatalogMenuCache() {
        try {
            // Loaded as a MenuConfig; any failure, including a cast error, is logged and gives
            // null.
            return (MenuConfig) DataCache.getInstance().loadObject("config_slider_catalog_menu_list_cache");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        }
        return null;
    }

    public int getCatalogMenuVersion() {
        // Defaults to 1 when no version has been saved; compare isCacheVersionOlder.
        return DataCache.getInstance().getInt("menu.catalog.version", 1);
    }

    public void clearMemoryAndDb() {
        // Empties both layers that cacheValue writes to.
        memoryCache.clear();
        EntityExecutor.getInstance().clearAll();
    }

    public PostItemBase getCatalogMenuBean() {
        MenuConfig menu = getCatalogMenuCache();
        return menu != null ? menu.getLeftMenu() : null;
    }

    public void clearMemory() {
        memoryCache.clear();
    }

    public XsqConfig getXsqCache() {
        try {
            // Reads the object stored by saveXsqConfig under this key; any failure is logged and
            // gives null.
            return (XsqConfig) DataCache.getInstance().loadObject("XSQ_fy_92");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("XSQ_fy_92->" + e.getMessage());
        }
        return null;
    }

    public void resetConfig() {
        cachedConfig = null;
    }

    public int getXsqVersion() {
        return DataCache.getInstance().getInt("XSQ_fy_92", 1);
    }

    public String buildUserAgent() {
        // Slash-separated: for version 2.3.0 build 230 on Android 13 the result reads
        // "fym/2.3.0_230/Android/13/<model>/<pushId>/<package>/fy/0". The last field is 1 in dark
        // mode.
        StringBuilder builder = new StringBuilder("fym");
        builder.append('/').append(getVersionName()).append('_').append(getVersionCode());
        builder.append("/").append("Android");
        builder.append("/").append(Build.VERSION.RELEASE);
        builder.append("/").append(Build.MODEL);
        builder.append("/").append(IdentityUtils.getPushId());
        builder.append("/").append(getPackageId());
        builder.append("/").append(getChannel());//渠道id
        builder.append("/").append(isDarkMode() ? "1" : "0");
        return builder.toString();
    }

    /**
     * The stored option is applied to AppCompat. DAYLIGHT and DARK only call setDefaultNightMode
     * when the mode differs, since a change recreates started activities. Any other option,
     * FOLLOW_SYS included, sets follow-system unconditionally.
     */
    public void applyDarkModeSetting() {
        //暗黑模式切换
        DarkModeFormatter.DarkModeOption mode = getDarkMode();
        switch (mode) {
            case DAYLIGHT:
                //明确设置白天模式
                if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                break;
            case DARK:
                //明确设置暗黑模式
                if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                break;
            default:
                //不特殊指定的话默认是随着系统变化(FOLLOW_SYS)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }

    public void initPush() {
        // Needs initPushFactory to have run first. debugMode picks SDK log level 0 with debug on,
        // against -1 with debug off.
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (debugMode) {
            pushService.setLogLevel(0);
            pushService.setDebug(true);
        } else {
            pushService.setLogLevel(-1);
            pushService.setDebug(false);
        }
        //发送设备信息到推送服务
        pushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                if (pushService != null) {
                    // Only with a non-blank device id is it saved as the push id, passed to Bugly,
                    // and the vendor push channels registered.
                    if (!CommonTextUtils.isBlank(pushService.getDeviceId())) {
                        //保存id
                        savePushId(pushService.getDeviceId());
                        //腾讯bugly上报
                        CrashReport.setDeviceId(AppContext.this, pushService.getDeviceId());
                        // MiPush registration.
                        MiPushRegister.register(appInstance, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                        //HuaWei registration.
                        HuaWeiRegister.register(appInstance);
                        //Oppo registration. 注册appKey和appSecret
                        OppoRegister.register(appInstance, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
                        //VIVO registration.
                        VivoRegister.register(appInstance);
                        //初始化荣耀推送
                        HonorRegister.register(appInstance);
                    }
                }
                LogUtil.e("success init push:" + pushService.getDeviceId());
            }

            @Override
            public void onFailed(String s, String s1) {
                LogUtil.e("push init fail -- errorcode:" + s + " -- errorMessage:" + s1);
            }
        });
    }

    /**
     * Unlike getConfig, this returns the field as is, without loading it.
     */
    public AppConfig getCachedConfig() {
        return cachedConfig;
    }

    public void saveUserInfo(UserInfo user) {
        // Throws when no session has been published, and saveLoginUser throws when user is null.
        // The stored user is replaced in the live session object itself, without a new LiveData
        // value.
        LoginSession userLive = getUserLiveData().getValue();
        if (userLive != null) {
            userLive.setUserInfo(user);
            //保存
            saveLoginUser(userLive);
        } else {
            //无法获取当前用户的信息?
            throw new RuntimeException("无法保存用户的信息.");
        }
    }

    public DarkModeFormatter.DarkModeOption getDarkMode() {
        // A missing stored option means FOLLOW_SYS, so the default follows the system setting.
        DarkModeFormatter.DarkModeOption mode = (DarkModeFormatter.DarkModeOption) DataCache.getInstance().loadObject("app_dark_mode");
        //@note 默认值需要实时响应系统设定的
        return mode == null ? DarkModeFormatter.DarkModeOption.FOLLOW_SYS : mode;
    }

    public void setDarkMode(DarkModeFormatter.DarkModeOption mode) {
        // A null argument is stored as FOLLOW_SYS; applyDarkModeSetting must be called for it to
        // take effect.
        if (mode == null) {
            mode = DarkModeFormatter.DarkModeOption.FOLLOW_SYS;
        }
        DataCache.getInstance().saveObject(mode, "app_dark_mode");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the first call stores the instance.
        if (appInstance == null) {
            appInstance = this;
        }
        //获取当前进程名
        String processName = getProcessNameCompat();
        //默认本进程
        boolean mainProcess = (processName == null || processName.equals(getPackageName()));
        if (mainProcess) {
            this.debugMode = this.isDebuggable();
            Log.e("application oncreate()", "正在启动的进程 processName: " + processName + ",[Debug]:" + this.debugMode);
            //mmkv 缓存组件
            MMKV.initialize(appInstance, this.debugMode ? MMKVLogLevel.LevelError : MMKVLogLevel.LevelNone);
            //启动xUtils
            x.Ext.init(this);
            //是否调试
            setDebugMode(debugMode);
            //初始化暗黑模式
            applyDarkModeSetting();
        }
        //支持多进程(WebView)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!CommonTextUtils.isBlank(processName)) {
                /*
                 * WebView处理多进程Data directory问题
                 * WebView is not allowed to use the same data directory as another WebView in a different process.
                 */
                WebView.setDataDirectorySuffix(processName);
            }
        }
        //初始化推送服务工厂
        initPushFactory();
    }

    /**
     * Synchronized lazy creation, so concurrent callers get the same single instance.
     */
    public synchronized MediaPlayerManager getMediaPlayerManager() {
        if (mediaPlayerManager == null) {
            mediaPlayerManager = new MediaPlayerManager(this);
        }
        return mediaPlayerManager;
    }

    /**
     * A new map on every call. X-Token comes from getUserToken and may be empty, and appDarkMode
     * is 1 or 0 from isDarkMode.
     */
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("appType", "android");
        headers.put("appVerName", getVersionName());
        headers.put("appPkgChannel", getChannel());
        headers.put("appChannelId", getPackageId());
        headers.put("appVerCode", String.valueOf(getVersionCode()));
        headers.put("fromApp", "fym");
        headers.put("pushId", IdentityUtils.getPushId());
        //暗黑模式
        headers.put("appDarkMode", isDarkMode() ? "1" : "0");
        headers.put("Accept", "application/json, text/plain, */*");
        headers.put("X-Token", getUserToken());
        return headers;
    }

    /**
     * The platform calls onTerminate only in emulated process environments, so this cleanup cannot
     * be relied on on a real device.
     */
    @Override
    public void onTerminate() {
        //应用终止故清除内存缓存
        memoryCache.clear();
        //退出MMKV
        MMKV.onExit();
        //重置配置对象
        resetConfig();
        //停止并销毁
        stopLocation(true);
        super.onTerminate();
    }

    public void setLocateDisplay(boolean display) {
        DataCache.getInstance().putBoolean("xsq_locate_display", display);
    }

    /**
     * The int versionCode field of the package; 0 when the package lookup fails.
     */
    public int getVersionCode() {
        try {
            String pkgName = this.getPackageName();
            return getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        return 0;
    }

    /**
     * Throws when the session has no user info, so callers must attach a UserInfo before saving.
     */
    public void saveLoginUser(LoginSession user) {
        if (user.getUserInfo() == null) {
            throw new RuntimeException("无法保存登录用户信息");
        }
        DataCache.getInstance().saveObject(user, "login_user_info");
    }

    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    public void saveUserToken(String token) {
        DataCache.getInstance().putString("login_user_token", token);
    }

    public String getPackageId() {
        return this.getPackageName();
    }

    /**
     * A null token removes the stored one, and anything else replaces it.
     */
    public void saveOssToken(OssStsToken outToken) {
        if (outToken == null) {
            DataCache.getInstance().deleteCache("aliyun_oss_sts_token");
        } else {
            DataCache.getInstance().saveObject(outToken, "aliyun_oss_sts_token");
        }
    }

    @Nullable
    public LoginSession loadLoginUser() {
        return (LoginSession) DataCache.getInstance().loadObject("login_user_info");
    }

    public void setPolicyAgreed(boolean b) {
        DataCache.getInstance().putBoolean("policy_agrement", b);
    }

    public MutableLiveData<LocationInfo> getLocationLiveData() {
        return locationLiveData;
    }

    public void savePushId(String pushId) {
        DataCache.getInstance().putString("pushid", pushId);
    }

    /**
     * Null when no session is published or the session has no user.
     */
    public UserInfo getCurrentUserInfo() {
        LoginSession login;
        try {
            login = getUserLiveData().getValue();
        } catch (NullPointerException e) {
            return null;
        }
        return login != null ? login.getUserInfo() : null;
    }

    public MutableLiveData<LoginSession> getUserLiveData() {
        return userLiveData;
    }

    /**
     * Throws before refreshing if saving fails; on success initUserInfo republishes from storage,
     * so main thread only.
     */
    public void saveLoginUserAndRefresh(LoginSession loginSession) {
        saveLoginUser(loginSession);//保存失败会异常
        initUserInfo();
    }

    /**
     * The stored token comes first. When it is blank, the published session's token is used and,
     * if non-blank, stored for next time. Stored "" with session token "abc" saves and returns
     * "abc". With no session the result is ""; with a session the result is whatever getToken
     * returned, which is passed through unchecked.
     */
    public String getUserToken() {
        String token = DataCache.getInstance().getStringOrDefault("login_user_token", "");
        if (CommonTextUtils.isBlank(token)) {
            String tmp = "";
            if (userLiveData.getValue() != null) {
                tmp = userLiveData.getValue().getToken();
            }
            if (!CommonTextUtils.isBlank(tmp)) {
                //如果存在
                saveUserToken(tmp);
            }
            token = tmp;
        }
        return token;
    }

    public void saveCatalogMenu(MenuConfig config) {
        try {
            DataCache.getInstance().saveObject(config, "config_slider_catalog_menu_list_cache");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        }
    }

    public String getMetaData(String name, String defaultVal) {
        try {
            PackageManager packageManager = this.getPackageManager();
            // The value is read from the application's meta-data bundle. Non-string values are
            // converted with String.valueOf, so a name missing from the bundle comes back as the
            // text "null", not defaultVal.
            ApplicationInfo val = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (val != null && !CommonTextUtils.isBlank(name)) {
                Object value = val.metaData.get(name);
                return value instanceof String ? (String) value : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        }
        return defaultVal;
    }

    public void saveCatalogMenuVersion(int catalogMenuVersion) {
        DataCache.getInstance().putInt("menu.catalog.version", catalogMenuVersion);
    }

    public OssStsToken getOssToken() {
        return (OssStsToken) DataCache.getInstance().loadObject("aliyun_oss_sts_token");
    }

    /**
     * Marks the passed object as the XSQ item type and sets its cache key before storing it under
     * that key; the caller's object is changed.
     */
    public void saveXsqConfig(XsqConfig menuBean) {
        menuBean.setItemConfig(ContentModel.ItemType.TYPE_XSQ);
        menuBean.setCacheKey("XSQ_fy_92");
        DataCache.getInstance().saveObject(menuBean, "XSQ_fy_92");
    }

    //返回渠道包ID
    public String getChannel() {
        return "fy";
    }
}
