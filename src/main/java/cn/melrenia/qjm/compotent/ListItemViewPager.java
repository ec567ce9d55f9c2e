/*
 * An IndexViewPager with no added behaviour, keeping its swipe toggle and exception handling.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.util.AttributeSet;

public class ListItemViewPager extends IndexViewPager {
    public ListItemViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
