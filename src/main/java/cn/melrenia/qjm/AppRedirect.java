package cn.melrenia.qjm;

import android.content.Intent;
import android.os.Bundle;

import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.alibaba.sdk.android.push.common.util.JSONUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

import app.config.FragmentConfig;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 外部跳转入口：处理 qjm:// 链接和推送通知的点击
 */
public class AppRedirect extends AndroidPopupActivity {

    /**
     * Key naming whether the target opens with the "ex" flag. It is read from route parameters,
     * the push JSON or the notice map.
     */
    private final String exOpenKey = "exopen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getIntent().getData() != null) {
                String url = getIntent().getDataString();
                // Only links containing this prefix, which is built from the package id, are
                // handled. Removing the prefix leaves the bare route that FragmentConfig parses.
                String matchUrl = "qjm://" + AppContext.getInstance().getPackageId() + "/redirect?";
                if (!CommonTextUtils.isBlank(url) && url.contains(matchUrl)) {
                    url = url.replace(matchUrl, "");
                    if (!CommonTextUtils.isBlank(url) && FragmentConfig.parse(0, url, false).isPrivate()) {
                        LogUtil.e("外部链接不能打开私有页面: " + url);
                        finish();
                        return;
                    }
                    // A link passes no extras. Because parseExOpen is true, an "exopen" route
                    // parameter can override the default of true.
                    openRedirect(url, null, true, true);
                }
            } else {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null && bundle.size() > 0) {
                    String extraMap = bundle.getString("extraMap");
                    if (!CommonTextUtils.isBlank(extraMap)) {
                        try {
                            JSONObject json = new JSONObject(extraMap);
                            // Prefers "redirect" and falls back to "url". optString yields an
                            // empty string when both are absent, and openRedirect then opens
                            // nothing.
                            String url = json.optString("redirect", json.optString("url"));
                            if (!CommonTextUtils.isBlank(url) && FragmentConfig.parse(0, url, false).isPrivate()) {
                                LogUtil.e("外部链接不能打开私有页面: " + url);
                                finish();
                                return;
                            }
                            // An absent key means the target opens with "ex" set to true.
                            boolean exOpen = json.optBoolean(exOpenKey, true);
                            // The whole JSON object becomes Intent extras, including the
                            // "redirect" and "url" keys.
                            openRedirect(url, JSONUtils.toMap(json), exOpen, false);
                        } catch (Exception e) {
                            LogUtil.e("跳转出错：" + e.getMessage());
                            e.printStackTrace();
                            CrashReport.postCatchedException(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A link or extras that open nothing must not leave this transparent screen on top.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * 打开原生页面
     *
     * @param url           跳转路由地址
     * @param extraMap      附加到 Intent 的参数
     * @param defaultExOpen 默认的 ex 值
     * @param parseExOpen   是否从路由参数中读取 exopen
     */
    private void openRedirect(String url, Map<String, String> extraMap, boolean defaultExOpen, boolean parseExOpen) {
        try {
            if (!CommonTextUtils.isBlank(url)) {
                FragmentConfig config = FragmentConfig.parse(0, url, false);
                // Private and login-required routes also pass this test. Any route that is none of
                // the three is only logged and reported.
                if (config.isValid() || config.isPrivate() || config.requiresLogin()) {
                    // A component class name that cannot be loaded throws here, and the catch
                    // below reports it.
                    Class clazz = Class.forName(config.getComponent().getClassName());
                    Intent intent = new Intent(AppContext.getInstance(), clazz);
                    // Needed because the Intent is started from the application context rather
                    // than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (extraMap != null) {
                        for (String k : extraMap.keySet()) {
                            intent.putExtra(k, extraMap.get(k));
                        }
                    }
                    boolean exopen = defaultExOpen;
                    // The route's own parameter wins over defaultExOpen, but only for the link
                    // path.
                    if (parseExOpen && config.getParams() != null && config.getParams().containsKey(exOpenKey)) {
                        exopen = Boolean.parseBoolean(config.getParams().get(exOpenKey));
                    }
                    intent.putExtra("ex", exopen);
                    NavigationHelper.openTarget(AppContext.getInstance(), config, intent);
                } else {
                    LogUtil.e("外部的打开方式未知, type: " + config.getType() + ", commpoent: " + config.getComponent());
                    CrashReport.postCatchedException(new RuntimeException("外部的打开方式未知, type: " + config.getType() + ", commpoent: " + config.getComponent()));
                }
            }
        } catch (Exception e) {
            LogUtil.e("跳转出错：" + e.getMessage());
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        } finally {
            // Runs even when the url is blank, so a call with no route still closes this screen.
            finish();
        }
    }

    /**
     * 处理通知消息点击事件
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        try {
            // Without extras there is no route, so the failure is reported and the screen closes.
            if (extraMap == null || extraMap.size() <= 0) {
                LogUtil.e("通过厂家通道打开出错，没有获取到扩展参数");
                CrashReport.postCatchedException(new RuntimeException("通过厂家通道打开出错，没有获取到扩展参数"));
                finish();
                return;
            }
            String url = extraMap.get("redirect");
            if (CommonTextUtils.isBlank(url)) {
                url = extraMap.get("url");
            }
            boolean exOpen = true;
            String exopen = extraMap.get(exOpenKey);
            if (!CommonTextUtils.isBlank(exopen)) {
                // Boolean.parseBoolean returns false for any text other than "true" (case
                // ignored), so "1" or "yes" turns the flag off.
                try {
                    exOpen = Boolean.parseBoolean(exopen);
                } catch (Exception e) {
                }
            }
            openRedirect(url, extraMap, exOpen, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
