/*
 * Switches an Activity between landscape with fullscreen and portrait without fullscreen, encoding
 * landscape as 1 and portrait as 0. toggleOrientation reads the current configuration through
 * currentOrientation and passes the opposite value to forceOrientation.
 */
package app.orientation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class OrientationHelper {

    //切换横竖屏（1 表示横屏，0 表示竖屏）
    public static void toggleOrientation(Activity activity) {
        // This reads the actual configuration rather than the requested orientation, so toggling
        // still works when the request is unspecified.
        int currentOrientation = currentOrientation(activity);
        int orientation = currentOrientation == 0 ? 1 : 0;
        forceOrientation(activity, orientation);
    }

    /**
     * 设置横竖屏，orientation 为 1 时横屏并全屏显示，否则竖屏并取消全屏
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public static void forceOrientation(Activity activity, int orientation) {
        int currentOrientation = activity.getRequestedOrientation();
        Window window = activity.getWindow();
        if (orientation == 1) {//横屏
            // The request changes only from unspecified or portrait; any other requested value
            // stays as it is, but fullscreen is still applied.
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示
            Log.i("forceOrientation", "横屏");
        } else {
            //竖屏
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            WindowManager.LayoutParams attrs = window.getAttributes();
            // The fullscreen bit is cleared through the attributes, and the no-limits layout flag
            // is also cleared so content does not draw outside the window.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            Log.i("forceOrientation", "竖屏");
        }
    }

    //返回当前的横竖屏幕，横屏返回 1，竖屏返回 0
    public static int currentOrientation(Context context) {
        // Every configuration other than landscape, including undefined, returns 0.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }


}
