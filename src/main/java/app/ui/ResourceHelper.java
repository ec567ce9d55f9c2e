/*
 * Static helpers that look up colour-state lists and drawables from resource ids. The drawable
 * lookup goes through AppCompat's internal resource manager, and the class annotation suppresses
 * the restricted-API warning for it.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * 资源帮助类，此类提供动态获取资源的相关方法。
 */
@SuppressLint("RestrictedAPI")
final public class ResourceHelper {
    /***
     * 通过ContextCompat根据颜色资源id获取颜色状态列表
     */
    public static ColorStateList getColor(@NonNull Context context, @ColorRes int color){
        // Returns a ColorStateList, not a packed colour int, despite the method name.
        return ContextCompat.getColorStateList(context, color);
    }

    /**
     * 通过AppCompat内部的资源管理器根据资源id获取Drawable
     */
    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId){
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }
}
