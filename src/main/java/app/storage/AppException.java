/*
 * Wraps lower-level failures in one checked exception that carries a type code. It also acts as an
 * uncaught-exception handler. When installed on a thread, it only reports the throwable to Bugly
 * through postCatchedException and does nothing else with it.
 */
package app.storage;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * 应用自定义异常，同时作为未捕获异常处理器，将异常上报到Bugly。
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {
    private byte type;      // 异常类型
    private int subCode;        // 子代码

    // 加载错误(比如xlist加载更多出错)
    public static final byte TYPE_LOAD_ERROR = 5;
    // app里解析json异常
    public static final byte TYPE_PARSE_JSON = 7;
    // app里解析数据异常
    public static final byte TYPE_PARSE_DATA = 8;

    /**
     * Private, so instances come only from the wrap factories. Each factory fixes subCode at 0 and
     * keeps the cause for getCause.
     */
    private AppException(byte type, int subCode, Throwable e){
        super(e);
        this.type = type;
        this.subCode = subCode;
    }

    /**
     * 获取app异常类 解析数据异常
     */
    public static AppException wrapParseFailure(Exception e) {
        return new AppException(TYPE_PARSE_DATA, 0, e);
    }

    /**
     * 获取app异常类 json解析异常
     */
    public static AppException wrapJsonFailure(Throwable e) {
        // NewsItem.parse uses this for any failure while reading an entry.
        return new AppException(TYPE_PARSE_JSON, 0, e);
    }

    /**
     * 获取app异常类 系统加载异常
     */
    public static AppException wrapLoadFailure(Exception e) {
        return new AppException(TYPE_LOAD_ERROR, 0, e);
    }

    // 重写UncaughtExceptionHandler 的uncaughtException()方法
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 上报错误信息
        CrashReport.postCatchedException(ex);
    }
}
