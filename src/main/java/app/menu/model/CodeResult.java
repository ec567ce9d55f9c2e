/*
 * Reads a result from the code and message keys instead of statusCode and statusMessage.
 */
package app.menu.model;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class CodeResult extends ApiResult {
    public static ApiResult parse(String json) {
        ApiResult result = new CodeResult();
        try {
            JSONObject jsonObject = new JSONObject(json);
            result.status = StatusCode.fromCode(jsonObject.optInt("code"), StatusCode.ERR_UnKnow);
            result.setMessage(jsonObject.optString("message"));
        } catch (Exception e) {
            LogUtil.e("解析json错误：" + e.getMessage());
            e.printStackTrace();
            // Unlike ApiResult.parse, bad JSON becomes an ERR_Base result rather than an
            // exception.
            return ApiResult.of(StatusCode.ERR_Base, "解析json错误：" + e.getMessage());
        }
        return result;
    }
}
