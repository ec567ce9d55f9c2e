/*
 * Layout styles for a special page or category, each paired with the label that selects it in
 * JSON.
 */
package app.special;

import cn.melrenia.qjm.common.CommonTextUtils;

/**
 * 专题布局样式
 */
public enum LayoutStyle {

    Normal("Normal"),

    Waterfall("waterfall");

    public final String label;

    LayoutStyle(String label) {
        this.label = label;
    }


    /**
     * Matches the label case-insensitively, so "WATERFALL" gives Waterfall; a blank or unmatched
     * label gives def.
     */
    public static LayoutStyle fromLabel(String label, LayoutStyle def) {
        if (CommonTextUtils.isBlank(label)) {
            return def;
        }
        LayoutStyle[] values = values();
        for (LayoutStyle value : values) {
            if (value.label.equalsIgnoreCase(label)) {
                return value;
            }
        }
        return def;
    }
}
