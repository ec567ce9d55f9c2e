/*
 * Maps layout text from menu JSON to a list layout style.
 */
package app.menu.model;

import cn.melrenia.qjm.common.CommonTextUtils;

public enum LayoutStyle {
    None(""),
    // 默认列表模式
    Normal("Normal"),
    // 瀑布流
    Waterfall("waterfall")
    ;

    public final String value;

    LayoutStyle(String val) {
        this.value = val;
    }

    public static LayoutStyle fromString(String val, LayoutStyle defVal) {
        // Blank text returns defVal before the loop, so None, whose value is empty, only comes
        // back as a default.
        if (CommonTextUtils.isBlank(val)) {
            return defVal;
        }

        for (LayoutStyle item : values()) {
            // Matching ignores case: "WATERFALL" gives Waterfall and "normal" gives Normal.
            if (item.value.equalsIgnoreCase(val)) {
                return item;
            }
        }
        return defVal;
    }
}
