/*
 * A bottom navigation TabLayout that keeps, per tab tag, the class given to addTab, a copy of its
 * arguments and, for custom tabs, a FragmentConfig. addTab builds a tab whose tag is the prefix
 * plus a hash of the FragmentConfig; a class that is not a Fragment gets a touch listener that
 * opens a target through NavigationHelper on press. Fragment tabs are looked up in the host
 * activity's FragmentManager by that same tag, so the fragments must be added under it. Removing
 * tabs clears the three maps and, for a BaseViewPagerFragment, releases its child fragments.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.base.BaseViewPagerFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.config.FragmentConfig;
import app.menu.model.TextStyle;
import cn.melrenia.qjm.R;

import org.xutils.common.util.LogUtil;

/**
 * 自定义底部导航条
 */
public class MyBottomTabLayout extends TabLayout {
    /**
     * Class per tab tag, set by addTab and read by getCurrentTabFragmentClassName.
     */
    private final Map<String, Class<?>> fragmentClasses = new HashMap<>();
    /**
     * A clone of the Bundle given to addTab per tag; addTabArguments merges into it for fragment
     * tabs, and a custom tab press puts it into the Intent.
     */
    private final Map<String, Bundle> fragmentArgs = new HashMap<>();
    /**
     * FragmentConfig for custom tabs only; a tag present here makes isCustomTab true.
     */
    private final Map<String, FragmentConfig> fragmentListeners = new HashMap<>();
    /**
     * The constructor appends the view id and a colon to this prefix.
     */
    private String tagPrefix = "android:switcher:";

    public MyBottomTabLayout(@NonNull Context context) {
        this(context, null, 0);
    }

    public MyBottomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getId() is read once, after super has applied any android:id from the attributes; a later
     * setId does not change the prefix, and a view built without an id gets -1 in it.
     */
    public MyBottomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //清除数据
        fragmentClasses.clear();
        fragmentArgs.clear();
        fragmentListeners.clear();
        //以控件id作为tag前缀的一部分
        tagPrefix = tagPrefix + this.getId() + ":";
    }

    /**
     * 设置tab的触摸监听
     *
     * @param tab      tab
     * @param listener 监听
     */
    public void setTabTouchListener(Tab tab, FragmentConfig listener) {
        //如果tab不存在，则忽略
        if (tab == null || tab.getTag() == null || listener == null) {
            // The tag is cast to String and used as the key in all three maps.
            return;
        }
        //记录用户自定义的tab
        this.fragmentListeners.put((String) tab.getTag(), listener);
        //找到视图的父节点，并添加事件
        View v = tab.getCustomView();
        // The listener goes on the view that holds the custom view, so a tab without a custom view
        // is recorded as custom but gets no listener.
        if (v != null) {
            final ViewParent parent = v.getParent();
            if (parent != null) {
                final View parentView = (View) parent;
                // On ACTION_DOWN the press is consumed and the registered target opens at once;
                // other actions go to the holder view's own onTouchEvent.
                parentView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Intent i = new Intent();
                            // The Bundle is looked up by tag when the press happens, not when the
                            // listener is set.
                            i.putExtras(fragmentArgs.get(tab.getTag()));
                            NavigationHelper.openTarget(getContext(), fragmentListeners.get(tab.getTag()), i);
                            return true;
                        } else {
                            return parentView.onTouchEvent(event);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取当前选中的tab
     *
     * @return 当前选中的tab, 会返回null
     */
    @Nullable
    private Tab getCurrentTab() {
        // getSelectedTabPosition gives -1 when nothing is selected, which maps to null.
        int ic = this.getSelectedTabPosition();
        if (ic < 0) {
            return null;
        }
        return this.getTabAt(ic);
    }

    /**
     * 获取某个位置的fragment,会返回null
     *
     * @param index tab索引
     */
    @Nullable
    public Fragment getTabFragment(int index) {
        // Only the upper bound is checked; a negative index makes getTabAt return null, so the
        // method returns null.
        if (index >= getTabCount()) {
            throw new IndexOutOfBoundsException();
        }
        Tab tab = getTabAt(index);
        if (tab != null) {
            String tag = (String) tab.getTag();
            // Custom tabs have no fragment, so only other tags are looked up; the context must be
            // an AppCompatActivity for the cast to succeed.
            if (!isCustomTab(tag)) {
                AppCompatActivity activity = (AppCompatActivity) getContext();
                FragmentManager fm = activity.getSupportFragmentManager();
                return fm.findFragmentByTag(tag);
            }
        }
        return null;
    }

    /**
     * 移除tab使用的Fragment
     *
     * @param tab 要移除的tab
     * @throws IndexOutOfBoundsException 索引越界则异常
     */
    private void removeTabFragment(Tab tab) throws IndexOutOfBoundsException {
        if (tab != null) {  // 移除已经被移除的Tab 不报错
            removeFragment((String) tab.getTag());
        }
    }

    /**
     * @param tag 模块唯一标识
     * @throws IndexOutOfBoundsException 索引越界则异常
     */
    private void removeFragment(String tag) throws IndexOutOfBoundsException {
        // A tab without a tag is reported as IndexOutOfBoundsException, which removeAllTabs
        // catches and logs.
        if (tag == null) {
            throw new IndexOutOfBoundsException();
        } else {
            // The class and Bundle entries go for every tag; the FragmentConfig entry goes only on
            // the custom branch.
            fragmentClasses.remove(tag);
            fragmentArgs.remove(tag);
            if (!isCustomTab(tag)) {
                AppCompatActivity activity = (AppCompatActivity) getContext();
                FragmentManager fm = activity.getSupportFragmentManager();
                Fragment fm_f = fm.findFragmentByTag(tag);
                // Child fragments of a BaseViewPagerFragment are released; this method does not
                // remove the fragment itself from the FragmentManager.
                if (fm_f != null && fm_f instanceof BaseViewPagerFragment) {
                    ((BaseViewPagerFragment) fm_f).releaseFragments();
                }
            } else {
                fragmentListeners.remove(tag);
            }
        }
    }

    @Override
    public void removeAllTabs() {
        // Failures while clearing bookkeeping are logged, and super.removeAllTabs() still runs, so the tabs
        // are always removed.
        this.clearOnTabSelectedListeners();
        try {
            // Each tab's bookkeeping is dropped before super removes the tabs; an exception ends
            // the loop early, so tabs after it keep their map entries.
            for (int i = 0; i < this.getTabCount(); i++) {
                Tab tab = this.getTabAt(i);
                removeTabFragment(tab);
            }
        } catch (Exception e) {
            LogUtil.e("移除整个界面内fragment及子fragment时出错.");
            e.printStackTrace();
        }
        super.removeAllTabs();
    }

    /**
     * 移除指定位置的tab
     *
     * @param j 位置
     */
    @Override
    public void removeTabAt(int j) {
        // Bookkeeping is removed before super.removeTabAt, while getTabAt(j) can still return the tab at that
        // position.
        removeTabFragment(this.getTabAt(j));
        super.removeTabAt(j);
    }

    /**
     * Shows the title in the text view of the tab's custom view.
     *
     * @param index 位置
     * @param title 标题样式
     */
    public void setTabTitle(int index, TextStyle title) {
        // Returns without change for a missing tab, a null style or a tab without a custom view.
        Tab tab = getTabAt(index);
        if (tab == null || title == null || tab.getCustomView() == null) {
            return;
        }
        // The custom view must contain a view with id tab_txt; text is set only when it is a
        // TextView and the style says to display it, otherwise the current text stays.
        View text = tab.getCustomView().findViewById(R.id.tab_txt);
        if (text instanceof android.widget.TextView && title.isDisplay()) {
            ((android.widget.TextView) text).setText(title.getDisplayText());
        }
    }

    /**
     * 判断某个类型是否定制的tab
     *
     * @param tag 唯一标识
     */
    public boolean isCustomTab(String tag) {
        // A blank tag counts as custom, so getTabFragment and removeFragment never look it up in
        // the FragmentManager.
        return CommonTextUtils.isBlank(tag) || fragmentListeners.containsKey(tag);
    }

    /**
     * 按照索引设置携带数据
     *
     * @param index 索引
     * @param args  携带数据
     */
    public void addTabArguments(int index, Bundle args) {
        // As in getTabFragment, only the upper bound is checked.
        if (index >= this.getTabCount()) {
            throw new IndexOutOfBoundsException();
        }
        Tab tab = getTabAt(index);
        if (tab != null) {
            String tag = (String) tab.getTag();
            //是否定制的tab
            if (isCustomTab(tag)) {
                // For custom tabs the values go into the FragmentConfig's own argument Bundle, not
                // into fragmentArgs.
                fragmentListeners.get(tag).getArguments().putAll(args); //设置携带数据
            } else {
                // Fragment tabs merge the values into the stored copy, and a live
                // BaseViewPagerFragment receives only the new values through updateArguments; a
                // tag with no stored Bundle is left as it is.
                if (fragmentArgs.containsKey(tag)) { //保存到界面携带数据
                    fragmentArgs.get(tag).putAll(args);
                    //更新最新数据到界面中
                    Fragment fragment = this.getTabFragment(index);
                    if (fragment != null && fragment instanceof BaseViewPagerFragment) {
                        ((BaseViewPagerFragment) fragment).updateArguments(args);
                    }
                }
            }
        } else {
            LogUtil.e("无法找到对应的tab");
        }
    }

    /**
     * 添加tab
     *
     * @param clss      fragment class类型,如果不是Fragment则会监听用户触摸事件并跳转
     * @param args      参数
     * @param arguments 模块配置信息
     * @param customTab 定义的样式内容
     */
    public Tab addTab(Class<?> clss, Bundle args, FragmentConfig arguments, View customTab) {
        // 判断此类型是否已存在
        String itemTag = tagPrefix + Objects.hash(arguments);
        // Objects.hash of one value is 31 plus its hashCode, so a config whose hashCode is 7 gives
        // the tag prefix + "38", and configs with equal hash codes share a tag; an entry already
        // under that tag is removed first and then replaced.
        if (fragmentClasses.containsKey(itemTag)) {
            removeFragment(itemTag);
        }
        //增加tab
        Tab ref_tab = super.newTab();
        ref_tab.setTag(itemTag);
        ref_tab.setCustomView(customTab);
        this.fragmentClasses.put(itemTag, clss);
        // A clone is stored, so later puts or removes on the caller's Bundle do not reach this
        // copy; args must not be null.
        this.fragmentArgs.put(itemTag, (Bundle) args.clone());
        //不是fragment则设置触摸监听
        if (!Fragment.class.isAssignableFrom(clss)) {
            // If arguments is null, setTabTouchListener records nothing and the tab is then
            // treated as a fragment tab.
            this.setTabTouchListener(ref_tab, arguments);
        }
        return ref_tab;
    }

    /**
     * 通过类型名字添加tab
     *
     * @param clss      fragment class类型名称
     * @param args      参数
     * @param arguments 模块配置信息
     * @param customTab 定义的样式内容
     */
    public Tab createTab(String clss, Bundle args, FragmentConfig arguments, View customTab) {
        // Resolves the class by its fully qualified name; an unknown name is logged and gives
        // null, so callers must check the result before adding it.
        try {
            return addTab(Class.forName(clss), args, arguments, customTab);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.e("创建底部栏tab时出错了:" + e.getMessage());
            return null;
        }
    }


    /**
     * 获取当前的fragments对应的class
     */
    @Nullable
    public Class<?> getCurrentTabFragmentClassName() {
        // Reads by the selected tab's tag; null means no selection or no class for that tag.
        Tab t = getCurrentTab();
        if (t == null) {
            return null;
        }
        //返回类型
        return fragmentClasses.get(t.getTag());
    }

    /**
     * 获取当前的fragments携带的数据
     */
    @Nullable
    public Bundle getCurrentTabFragmentClassArg() {
        // Null means no selection or no stored Bundle for that tag.
        Tab t = getCurrentTab();
        if (t == null) {
            return null;
        }
        //返回携带数据
        return fragmentArgs.get(t.getTag());
    }
}
