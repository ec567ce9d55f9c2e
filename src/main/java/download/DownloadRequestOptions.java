/*
 * Holds the network and device conditions for a download request, read from a JSON config string.
 * parse fills a fresh instance from the JSON. It falls back to the shared DEFAULT instance when
 * the string is blank or parsing throws. Nothing changes the fields after parse returns, because
 * the class has no setters, so callers only read them through the getters.
 */
package download;

import android.app.DownloadManager;

import cn.melrenia.qjm.common.CommonTextUtils;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * @desc: 下载器的一些开放配置
 */
public class DownloadRequestOptions {

// ------------------------------------------------------------------------------------
// --------------------------------------普通型的属性--------------------------------------
// ------------------------------------------------------------------------------------

    /**
     * 是否允许在流量漫游下载
     */
    private boolean allowedOverRoaming;
    /**
     * 允许使用网络的类型，wifi/mobile/all
     */
    private int requestNetWorkType;
    /**
     * 设备是否在空闲
     */
    private boolean requiresDeviceIdle;
    /**
     * 设备是否在充电
     */
    private boolean requiresCharging;
    /**
     * 允许按照流量计费
     */
    private boolean allowedOverMetered;

    /**
     * These values match DEFAULT: mobile and wifi allowed, metered networks allowed, and the
     * roaming, idle and charging flags left false.
     */
    public DownloadRequestOptions(){
        // 3：mobile 与 wifi 均允许
        this.requestNetWorkType = 3;
        this.allowedOverMetered = true;
    }

// ------------------------------------------------------------------------------------

    public static final DownloadRequestOptions DEFAULT = new DownloadRequestOptions(false,3,false,false,true);

    /**
     * Used only to build DEFAULT. It takes every field in declaration order.
     */
    private DownloadRequestOptions(boolean allowedOverRoaming,int requestNetWorkType,boolean requiresDeviceIdle,boolean requiresCharging,boolean allowedOverMetered){
        this.allowedOverRoaming = allowedOverRoaming;
        this.requestNetWorkType = requestNetWorkType;
        this.requiresDeviceIdle = requiresDeviceIdle;
        this.requiresCharging = requiresCharging;
        this.allowedOverMetered = allowedOverMetered;
    }


// ------------------------------------------------------------------------------------
// --------------------------------------解析器--------------------------------------
// ------------------------------------------------------------------------------------

    /**
     * 解析json数据，如果为空或异常，则返回默认配置
     */
    public static DownloadRequestOptions parse(String configJson){
        // Filled one field at a time below. It is returned only when every read succeeds;
        // otherwise DEFAULT is returned and this instance is dropped.
        DownloadRequestOptions options = new DownloadRequestOptions();

        if(CommonTextUtils.isBlank(configJson)){
            LogUtil.e("下载器的配置数据为空，返回默认配置:" + DEFAULT);
            return DEFAULT;
        }

        try {

            // Malformed text throws here, and the catch then returns DEFAULT. Missing keys do not
            // throw; they take the opt defaults given in each call.
            JSONObject jsonObject = new JSONObject(configJson);
            // 是否允许在流量漫游的情况下进行下载
            options.allowedOverRoaming = jsonObject.optBoolean("overRoaming",false);
            // 是否要设备处于空闲状态下才去下载
            options.requiresDeviceIdle = jsonObject.optBoolean("deviceIdle",false);
            // 是否要设备处于充电状态下才回去下载
            options.requiresCharging = jsonObject.optBoolean("deviceCharging",false);
            // 是否允许使用按流量计费的网络
            options.allowedOverMetered = jsonObject.optBoolean("overMetered",true);
            // 指定允许下载的网络类型，mobile/wifi/all。默认all，该值为json-string，需要进行判断的
            String netWorkTypeCode = jsonObject.optString("netWorkType","all");
            // Matching ignores case. "mobile" maps to NETWORK_MOBILE (1) and "wifi" to
            // NETWORK_WIFI (2). Any other value, "all" included, maps to 3, which combines both
            // flags.
            if(netWorkTypeCode.toLowerCase().equals("mobile")){
                options.requestNetWorkType = DownloadManager.Request.NETWORK_MOBILE;
            }else if(netWorkTypeCode.toLowerCase().equals("wifi")){
                options.requestNetWorkType = DownloadManager.Request.NETWORK_WIFI;
            }else{
                options.requestNetWorkType = 3;
            }
            return options;
        } catch (Exception e) {
            LogUtil.e("解析下载器的配置数据出现错误，返回默认配置:" + DEFAULT);
            e.printStackTrace();
        }


        return DEFAULT;
    }


// ------------------------------------------------------------------------------------
// --------------------------------------自我展示--------------------------------------
// ------------------------------------------------------------------------------------

    public int getRequestNetWorkType() {
        // Always 1, 2 or 3, a DownloadManager network flag mask, whether the instance comes from
        // parse, the public constructor or DEFAULT.
        return requestNetWorkType;
    }

    public boolean isAllowedOverMetered() {
        return allowedOverMetered;
    }

    public boolean isAllowedOverRoaming() {
        return allowedOverRoaming;
    }

    public boolean isRequiresCharging() {
        return requiresCharging;
    }

    public boolean isRequiresDeviceIdle() {
        return requiresDeviceIdle;
    }

    @Override
    public String toString() {
        return "DownloadRequestOptions{" +
                "allowedOverRoaming=" + allowedOverRoaming +
                ", requestNetWorkType=" + requestNetWorkType +
                ", requiresDeviceIdle=" + requiresDeviceIdle +
                ", requiresCharging=" + requiresCharging +
                ", allowedOverMetered=" + allowedOverMetered +
                '}';
    }

}
