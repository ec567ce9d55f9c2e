/*
 * Holds the shared display and navigation fields of a list entry, plus two string-keyed enums.
 * ItemType says how a row is laid out and ClickMode says what kind of content it opens. ListItem
 * and BaseList each keep a private instance and read and write its protected fields directly
 * within the package.
 */
package app.model;

import cn.melrenia.qjm.common.CommonTextUtils;

import app.config.FragmentConfig;
import app.extra.ExtraInfo;
import app.menu.model.IdentifiedModel;
import app.menu.model.MenuNode;

public class ContentModel extends IdentifiedModel {
    protected TopLabel badge;
    /**
     * Starts as a fresh ExtraInfo rather than null, so ListItem.isFlowItem can call into it before
     * any setExtra call.
     */
    protected ExtraInfo extra = new ExtraInfo();
    protected MenuNode<?> model;
    protected ItemType layout;

    protected String label;
    protected int commentCount;
    protected String subtitle;
    protected String timestamp;
    protected int index;
    protected int limit;
    protected String url;
    protected int viewType;
    protected FragmentConfig source;
    protected int position;
    protected String title;
    protected String category;
    protected String cacheKey;
    protected ClickMode kind;

    public enum ItemType {
        TYPE_COMPACT_TEXT("compactText"),
        TYPE_TEXT("text"),
        TYPE_PICTURES("multiplePicture"),
        TYPE_BIG_PICTURE("bigPicture"),
        TYPE_DEFAULT("singlePicture"),
        TYPE_XSQ("xsq"),
        TYPE_RECOMMEND_AUTHORS("recommendAuthors"),
        TYPE_INDEX_LIST_SPECIAL("index_special"),
        TYPE_VOD("vod");

        public final String value;

        ItemType(String value) {
            this.value = value;
        }

        // The compact text value is mapped to plain text rather than to itself.
        public static ItemType fromValue(String value, ItemType defaultValue) {
            // A blank input, or a value that matches no constant, falls back to the given default.
            // Matching uses equals, so it is exact and case-sensitive.
            if (CommonTextUtils.isBlank(value)) {
                return defaultValue;
            }
            // Checked before the loop, so callers never get TYPE_COMPACT_TEXT back from here. A
            // call such as fromValue("xsq", TYPE_DEFAULT) instead goes through the loop and
            // returns TYPE_XSQ.
            if (value.equals(TYPE_COMPACT_TEXT.value)) {
                return TYPE_TEXT;
            }
            for (ItemType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return defaultValue;
        }
    }

    public enum ClickMode {
        Article("article"),
        Tag("tag"),
        Forward("forward"),
        Video("video"),
        Live("live"),
        Now("now"),
        Luck_Draw("luck_draw"),
        Link("link"),
        Question("question"),
        Advertisment("advertisment"),
        Special("special"),
        Enroll("enroll");


        public final String value;

        ClickMode(String value) {
            this.value = value;
        }

        /**
         * Same lookup as ItemType without any special case: "luck_draw" gives Luck_Draw, while
         * "Article" or a blank string gives the default.
         */
        public static ClickMode fromValue(String value, ClickMode defaultValue) {
            if (CommonTextUtils.isBlank(value)) {
                return defaultValue;
            }
            for (ClickMode mode : values()) {
                if (mode.getValue().equals(value)) {
                    return mode;
                }
            }
            return defaultValue;
        }

        public String getValue() {
            return value;
        }
    }
}
