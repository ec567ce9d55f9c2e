/*
 * Parses one user's profile from a JSON string. BaseModel.fromJson builds the base model, then the
 * fan count, post count and follow flag are read from the same JSON, with defaults when keys are
 * missing.
 */
package profile;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import app.model.BaseModel;

import app.model.ContentModel;

import app.storage.AppException;

/**
 * 某个用户的信息
 *
 */
public class UserProfile extends BaseModel {

    private int fansCount;
    private int postCount;
    private boolean followed;

    public static BaseModel parseProfile(String result) throws AppException {
        try {
            // The cast assumes fromJson returns the requested class. If it does not, the
            // ClassCastException is caught below.
            UserProfile profile = (UserProfile) BaseModel.fromJson(result, UserProfile.class);

            JSONObject jsonObject = new JSONObject(result);
            profile.fansCount = jsonObject.optInt("fans_count", 0);
            profile.postCount = jsonObject.optInt("post_count", 0);
            profile.setItemConfig(ContentModel.ItemType.TYPE_DEFAULT);
            // A missing follow_status becomes not_followed. So followed is true only for the value
            // followed, ignoring case.
            profile.followed = jsonObject.optString("follow_status", "not_followed").equalsIgnoreCase("followed");

            return profile;
        } catch (Exception e) {
            LogUtil.e("解析json错误："+e.getMessage());
            e.printStackTrace();
            // Any failure, including malformed JSON, surfaces as an AppException rather than a
            // null profile.
            throw AppException.wrapJsonFailure(e);
        }
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
