/*
 * A top TabLayout that colours its tab text and selection indicator from resources when built with
 * attributes: normal text from the tabTextColor attribute or colorTabText, selected text and
 * indicator from colorTabSelectedText.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;

import com.google.android.material.tabs.TabLayout;

import org.xutils.common.util.LogUtil;

/**
 * 用于顶部导航
 */
public class MyTopTabLayout extends TabLayout {

    public MyTopTabLayout(@NonNull Context context) {
        // This constructor calls super directly, so tabs built in code keep TabLayout's default
        // colours.
        super(context);
    }

    public MyTopTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTopTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the TabLayout styleable so a tabTextColor set in XML is honoured.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabLayout);
        try {
            int normalColorDefault = this.getResources().getColor(R.color.colorTabText);
            // The TabLayout tabTextColor attribute supplies the normal text colour, falling back
            // to colorTabText.
            int normalColor = ta.getColor(R.styleable.TabLayout_tabTextColor, normalColorDefault);
            // The selected colour comes from a resource only, so XML cannot override it; the same
            // value colours the indicator.
            int selectedColor = AppContext.getInstance().getColorCompat(getResources(), R.color.colorTabSelectedText);
            setTabTextColors(normalColor, selectedColor);
            setSelectedTabIndicatorColor(selectedColor);
        } catch (Exception ignore) {
            // Any failure while resolving colours is logged, and the layout keeps whatever colours
            // super applied.
            LogUtil.e("处理远程配置颜色发生错误了:" + ignore.getMessage());
            ignore.printStackTrace();
        } finally {
            // recycle runs in finally, so the TypedArray is returned on every path.
            ta.recycle();
        }
    }
}
