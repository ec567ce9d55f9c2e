/*
 * Contract for a screen that owns a HintLayout: it exposes the layout and three ways to show a
 * hint, by drawable and text, by raw animation resource, or by drawable and string resource IDs.
 */
package hint;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import com.basics.ui.widget.statusview.HintLayout;

public interface HintView {
    HintLayout getHintLayout();
    @RequiresApi(api = Build.VERSION_CODES.N)
    void showCustomHint(Drawable drawable, CharSequence hint, View.OnClickListener listener);
    @RequiresApi(api = Build.VERSION_CODES.N)
    void showAnim(@RawRes int animId);
    @RequiresApi(api = Build.VERSION_CODES.N)
    void showHintRes(@DrawableRes int drawableId, @StringRes int hint, View.OnClickListener listener);
}
