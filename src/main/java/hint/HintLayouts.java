/*
 * Static helpers that drive a HintView's HintLayout, showing either an icon with a message or a
 * raw animation, or hiding it. The empty, loading and resource-based helpers go through HintView's
 * own methods, so the implementation decides the final rendering. showCustomHint and showAnimation
 * set the layout directly.
 */
package hint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.basics.ui.widget.statusview.HintLayout;
import cn.melrenia.qjm.R;

public final class HintLayouts {

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void hideHint(HintView hintView){
        HintLayout hintLayout = hintView.getHintLayout();
        // The other helpers dereference the layout without this check, so they require
        // getHintLayout to return a layout.
        if(hintLayout != null && hintLayout.isShowing()){
            hintLayout.hide();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void showEmptyHint(HintView hintView){
        hintView.showHintRes(R.drawable.hint_empty_ic,R.string.hint_layout_no_data,null);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void showHintRes(HintView hintView, @DrawableRes int drawableId, @StringRes int hint, View.OnClickListener listener){
        HintLayout hintLayout = hintView.getHintLayout();
        // The drawable and string IDs resolve against the layout's own context.
        Context context = hintLayout.getContext();
        hintView.showCustomHint(
                ContextCompat.getDrawable(context,drawableId),
                context.getString(hint),listener);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void showCustomHint(HintView hintView, Drawable drawable, CharSequence hint, View.OnClickListener listener){
        HintLayout hintLayout = hintView.getHintLayout();
        // The layout is shown before its content is set.
        hintLayout.show();
        hintLayout.setIcon(drawable);
        hintLayout.setHint(hint);
        hintLayout.setOnClickListener(listener);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void showLoading(HintView hintView){
        hintView.showAnim(R.raw.loading);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void showAnimation(HintView hintView, @RawRes int animId){
        HintLayout hintLayout = hintView.getHintLayout();
        hintLayout.show();
        hintLayout.setAnim(animId);
        // The text is blanked and the listener set to null so nothing from an earlier empty or
        // error hint remains during the animation.
        hintLayout.setHint("");
        hintLayout.setOnClickListener(null);
    }
}
