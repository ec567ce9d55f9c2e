/*
 * Holds one numeric level for a model id, parsed from a JSON response whose "data" field is an
 * integer, with -1 standing for no value.
 */
package app.user.model;

import app.menu.model.CodeResult;
import app.menu.model.ResultHolder;
import app.storage.AppException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class Grade extends ResultHolder {
    /**
     * Shared sentinel instance; UserInfo's hasEmptyLevel compares levels to it by reference, so
     * only this object counts as unset there.
     */
    public static final Grade EMPTY = new Grade(-1,-1);
    public int value = -1;

    public Grade(int modelId) {
        this.modelId = modelId;
    }

    public Grade(int modelId, int value) {
        this.modelId = modelId;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isEmpty(){
        return value==-1;
    }

    public static Grade fromJson(int modelId, String json) throws AppException {
        Grade userDownloadLevel = new Grade(modelId);

        try {
            userDownloadLevel.result = CodeResult.parse(json);
            if (userDownloadLevel.result.isSuccess()) {
                JSONObject root = new JSONObject(json);

                // If data is missing or not an int, value stays -1, so isEmpty then reports true.
                userDownloadLevel.value = root.optInt("data",-1);
            }
        } catch (Exception ex) {
            LogUtil.e("解析json错误：" + ex.getMessage());
            ex.printStackTrace();
            throw AppException.wrapJsonFailure(ex);
        }
        return userDownloadLevel;
    }
}
