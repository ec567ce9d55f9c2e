/*
 * Turns a list response into a UserProfileList. CodeResult checks the status, each element of
 * data.data is parsed as a UserProfile, and the items are sorted ascending by order. A failed
 * status is only logged, and the method returns an empty list.
 */
package profile;

import app.menu.model.ApiResult;
import app.menu.model.CodeResult;
import app.storage.AppException;

import cn.melrenia.qjm.common.CommonTextUtils;

import app.model.BaseList;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 用户信息列表
 *
 */
public class UserProfileList extends BaseList<UserProfile> {

    public static UserProfileList parseProfileList(String result) throws AppException {
        UserProfileList list = new UserProfileList();
        JSONObject root;
        try {
            ApiResult returnModel = CodeResult.parse(result);
            if (returnModel.isSuccess()) {
                root = new JSONObject(result);

                JSONObject jsonDataObject = root.getJSONObject("data");
                // optJSONArray returns null when the inner data key is absent, which leaves the
                // list empty. A missing outer data object throws instead and becomes an
                // AppException.
                JSONArray jsonDataArray = jsonDataObject.optJSONArray("data");

                UserProfile profile;
                if (jsonDataArray != null) {
                    for (int i = 0; i < jsonDataArray.length(); i++) {
                        // getString turns each element into text so parseProfile can parse it
                        // again. One bad element aborts the whole list with its AppException.
                        profile = (UserProfile) UserProfile.parseProfile(jsonDataArray.getString(i));
                        if (profile != null)
                            list.getItems().add(profile);
                    }
                }
            } else {
                LogUtil.e("服务器端接口返回错误,code:" + returnModel.getStatus().code
                        +",message: " + returnModel.getMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.wrapParseFailure(new RuntimeException("解析新闻列表页出现错误："+e.getMessage()));
        }

        if (!CommonTextUtils.isCollectionEmpty(list.getItems())) {
            Collections.sort(list.getItems(), new Comparator<UserProfile>() {
                @Override
                public int compare(UserProfile o1, UserProfile o2) {
                    // Subtraction gives ascending order. For example, orders 3 and 1 compare as 2,
                    // so 1 comes first.
                    return o1.getOrder() - o2.getOrder();
                }
            });
        }

        return list;
    }
}
