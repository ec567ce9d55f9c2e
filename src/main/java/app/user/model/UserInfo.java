/*
 * Profile of a user: fromJson fills identity and profile text from the response's data object,
 * while the six levels start as the shared Grade.EMPTY and are filled one by one through their
 * setters. The password and remember-me flag are set only by callers and are not parsed from JSON.
 * hasEmptyLevel tells whether any level still holds the EMPTY instance, and isSuccess adds a
 * non-blank account to the parent's check.
 */
package app.user.model;

import app.menu.model.CodeResult;
import app.storage.AppException;
import cn.melrenia.qjm.common.CommonTextUtils;
import app.model.BaseModel.UserType;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class UserInfo extends BaseUser {
    protected String nickname;
    protected String email;
    protected String avatar;
    protected String profileBg;
    protected String introduction;
    /**
     * Each level begins as the shared sentinel instance rather than a fresh Grade, so
     * hasEmptyLevel can detect unset levels by reference comparison.
     */
    private Grade vipLevel = Grade.EMPTY;
    private Grade downloadLevel = Grade.EMPTY;
    private Grade commentLevel = Grade.EMPTY;
    private Grade uploadLevel = Grade.EMPTY;
    private Grade playLevel = Grade.EMPTY;
    private Grade liveLevel = Grade.EMPTY;
    /**
     * The password a password login (ui.UserLogin) was made with, and whether to remember it.
     */
    private String password;
    private boolean rememberMe;

    public static UserInfo fromJson(String json) throws AppException {
        UserInfo info = new UserInfo();
        try {
            info.result = CodeResult.parse(json);
            if (info.result.isSuccess()) {
                JSONObject root = new JSONObject(json);
                // getJSONObject throws if data is missing or not an object, and that exception is
                // wrapped as a JSON failure below.
                JSONObject data = root.getJSONObject("data");
                //parse info
                info.modelId = data.optInt("id");

                info.nickname = data.optString("nickname");
                info.account = data.optString("account");
                info.avatar = data.optString("avatar");
                // UserType.None is passed as the default for the utype lookup.
                info.userType = UserType.fromValue(data.optString("utype"), UserType.None);
                info.introduction = data.optString("introduction");
                info.email = data.optString("email");
                info.profileBg = data.optString("profilebg");
                info.validityPeriod = data.optString("validityPeriodOfAnnualReview");
            }
        } catch (Exception ex) {
            LogUtil.e("解析json错误：" + ex.getMessage());
            ex.printStackTrace();
            throw AppException.wrapJsonFailure(ex);
        }
        return info;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    /**
     * Returns this so setAvatar and setProfileBg can be chained.
     */
    public UserInfo setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCommentLevel(Grade commentLevel) {
        this.commentLevel = commentLevel;
    }

    public void setDownloadLevel(Grade downloadLevel) {
        this.downloadLevel = downloadLevel;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public UserInfo setProfileBg(String profileBg) {
        this.profileBg = profileBg;
        return this;
    }

    public void setVipLevel(Grade vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setLiveLevel(Grade liveLevel) {
        this.liveLevel = liveLevel;
    }

    public void setPlayLevel(Grade playLevel) {
        this.playLevel = playLevel;
    }


    public void setUploadLevel(Grade uploadLevel) {
        this.uploadLevel = uploadLevel;
    }


    /**
     * Account is required on top of the parent's check, so a parsed response whose data lacks an
     * account counts as failed.
     */
    @Override
    public boolean isSuccess() {
        return super.isSuccess() && !CommonTextUtils.isBlank(account);
    }

    public String getAccount() {
        return account;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public Grade getCommentLevel() {
        return commentLevel;
    }

    public Grade getDownloadLevel() {
        return downloadLevel;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileBg() {
        return profileBg;
    }

    public Grade getVipLevel() {
        return vipLevel;
    }

    public Grade getLiveLevel() {
        return liveLevel;
    }

    public Grade getPlayLevel() {
        return playLevel;
    }

    public Grade getUploadLevel() {
        return uploadLevel;
    }

    /**
     * Reference comparison: a Grade parsed to -1 by Grade.fromJson is a distinct object and does
     * not count as empty here, even though its own isEmpty returns true.
     */
    public boolean hasEmptyLevel() {
        return vipLevel == Grade.EMPTY
                || downloadLevel == Grade.EMPTY
                || commentLevel == Grade.EMPTY
                || uploadLevel == Grade.EMPTY
                || playLevel == Grade.EMPTY
                || liveLevel == Grade.EMPTY;
    }
}
