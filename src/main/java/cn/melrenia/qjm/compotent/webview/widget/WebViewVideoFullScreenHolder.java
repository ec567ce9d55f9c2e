package cn.melrenia.qjm.compotent.webview.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The black full-screen frame that holds a web page's video while it plays full screen; it keeps
 * touches from reaching the page underneath.
 */
public class WebViewVideoFullScreenHolder extends FrameLayout {

    public WebViewVideoFullScreenHolder(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that no child took, so none reach the page below this frame.
        return true;
    }
}
