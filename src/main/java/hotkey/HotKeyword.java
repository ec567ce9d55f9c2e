/*
 * Holds one hot word and its search count; the id goes into the inherited modelId, and getText
 * returns the keyword itself as the row's text.
 */
package hotkey;

import app.model.ListItem;

/**
 * One hot search word, with how often it was searched.
 */
public class HotKeyword extends ListItem<HotKeyword> {
    private String keyword;
    private int hits;

    public HotKeyword(int id, String keyword, int hits) {
        this.modelId = id;
        this.keyword = keyword;
        this.hits = hits;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getHits() {
        return hits;
    }

    @Override
    public String getText() {
        return keyword;
    }
}
