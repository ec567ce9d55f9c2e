/*
 * Login response model: fromJson reads only the token from the response's data object, and the
 * user details are attached later through setUserInfo. Success needs both a successful result code
 * and a non-blank token, and clear resets the session in place.
 */
package app.user.model;

import app.menu.model.CodeResult;
import app.storage.AppException;
import cn.melrenia.qjm.common.CommonTextUtils;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class LoginSession extends BaseUser {
    private String token;
    private UserInfo userInfo = new UserInfo();

    public static LoginSession fromJson(String json) throws AppException {
        LoginSession session = new LoginSession();
        try {
            session.result = CodeResult.parse(json);
            if (session.result.isSuccess()) {
                JSONObject root = new JSONObject(json);
                JSONObject data = root.getJSONObject("data");

                // optString gives an empty string when token is absent, which then makes isSuccess
                // false.
                session.token = data.optString("token");

            }
        } catch (Exception ex) {
            LogUtil.e("解析json错误：" + ex.getMessage());
            ex.printStackTrace();
            throw AppException.wrapJsonFailure(ex);
        }
        return session;
    }


    @Override
    public int getId() {
        // Falls back to modelId only if userInfo was set to null, since the field starts out
        // holding an empty UserInfo.
        if (userInfo != null)
            return userInfo.getId();
        return modelId;
    }

    @Override
    public boolean isSuccess() {
        return getResult()
                .isSuccess() && !CommonTextUtils.isBlank(this.token);
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public String getToken() {
        return token;
    }

    public boolean isValid() {
        return isSuccess() && userInfo != null && !CommonTextUtils.isBlank(token);
    }

    /**
     * Resets to a logged-out state in place and returns this for chaining; the parsed result code
     * is left as it was.
     */
    public LoginSession clear() {
        this.token = "";
        this.userInfo = new UserInfo();
        return this;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
