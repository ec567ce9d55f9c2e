/*
 * Holds a server response's outcome as a StatusCode plus a message. It is built either directly
 * through of, or by parse, which reads statusCode and statusMessage from JSON. Subclasses such as
 * CodeResult and MenuConfig fill the protected status field from their own keys and reuse
 * isSuccess, which is true for SUCCESS alone.
 */
package app.menu.model;

import java.util.Objects;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import app.storage.AppException;

/**
 * 基本网络请求结果处理
 */
public class ApiResult extends BaseModel {

    protected StatusCode status;
    protected String message;

    public static ApiResult of(StatusCode status, String message) {
        return new ApiResult(status, message);
    }

    public static ApiResult parse(String json) throws AppException {
        ApiResult result = new ApiResult();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing statusCode reads as 0 and so maps to SUCCESS; a number not in the enum,
            // such as 404, becomes ERR_UnKnow.
            result.status = StatusCode.fromCode(jsonObject.optInt("statusCode"), StatusCode.ERR_UnKnow);
            result.setMessage(jsonObject.optString("statusMessage"));
            return result;
        } catch (Exception e) {
            LogUtil.e("解析json错误：" + e.getMessage());
            e.printStackTrace();
            // Any parse failure, including malformed text, surfaces as an AppException rather than
            // as a result object.
            throw AppException.wrapJsonFailure(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApiResult)) return false;
        ApiResult apiResult = (ApiResult) o;
        // Equality looks at the status alone, so two results with different messages compare
        // equal; hashCode agrees by hashing only the status.
        return status == apiResult.status;
    }

    @Override
    public int hashCode() {
        return Objects.hash(status);
    }

    public boolean isSuccess() { return status == StatusCode.SUCCESS; }

    public StatusCode getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ApiResult setStatus(StatusCode status) {
        this.status = status;
        return this;
    }

    public ApiResult setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * A result made with no arguments counts as success until a status is set.
     */
    public ApiResult() {
        status = StatusCode.SUCCESS;
    }

    public ApiResult(StatusCode status, String message) {
        this.status = status;
        this.message = message;
    }

    public enum StatusCode {
        SUCCESS(0),
        ERR_Base(1),
        ERR_Login_Denied(50008),
        WARING_Login_Mulit(50012),
        ERR_Login_OverDate(50014),
        ERR_HttpServer(500),
        ERR_UnKnow(-100);

        public final int code;

        StatusCode(int code) {
            this.code = code;
        }

        /**
         * Linear search over the constants: fromCode(50014, x) returns ERR_Login_OverDate, while
         * an unlisted code returns defVal.
         */
        public static StatusCode fromCode(int code, StatusCode defVal) {
            for (StatusCode item : values()) {
                if (item.code == code) {
                    return item;
                }
            }
            return defVal;
        }
    }
}
