package cn.melrenia.qjm.model.news;

import app.model.BaseModel;

/**
 * A news post as a list shows it and as it is shared: title, picture, summary and link.
 */
public class ShareInfo extends BaseModel {

    /**
     * The summary is stored as the model's description; there is no separate field.
     */
    public void setSummary(String summary) {
        setDescription(summary);
    }
}
