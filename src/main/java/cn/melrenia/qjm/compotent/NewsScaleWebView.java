/*
 * A WebView that changes its text zoom with two-finger pinches: when a second finger lands both
 * positions are recorded, and on moves the change in distance between the fingers raises or lowers
 * the WebSettings text zoom by 15 within 115 to 160 percent. Every touch still reaches WebView
 * except a move that applies a step, which is consumed.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 新闻界面放大缩小webview
 */
public class NewsScaleWebView extends WebView {
    public NewsScaleWebView(Context context) {
        super(context);
    }

    public NewsScaleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsScaleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finger positions the current distance is measured against.
     */
    private float startX0;
    private float startY0;
    private float startX1;
    private float startY1;

    /**
     * Finger positions from the latest move.
     */
    private float currentX0;
    private float currentY0;
    private float currentX1;
    private float currentY1;

    /**
     * True from a second finger going down until one step is applied; after that the baseline
     * follows the fingers.
     */
    volatile boolean zoomPending = false;

    /**
     * Guards the distance comparison and the zoom change together.
     */
    Object scaleLock = new Object();
    /**
     * Current zoom percent; it starts at 115 and is written to settings only when a step is
     * applied.
     */
    int textZoom = 115;

    private float distance(float x0, float y0, float x1, float y1) {
        // Straight-line distance: (0,0) and (30,40) give 50.
        return (float) Math.abs(Math.sqrt(Math.abs(x0 - x1) * Math.abs(x0 - x1) + Math.abs(y0 - y1) * Math.abs(y0 - y1)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getAction is compared unmasked, so ACTION_POINTER_2_DOWN matches a finger going down as
        // pointer index 1, and ACTION_MOVE only plain moves.
        switch (event.getAction()) {

            //已经有一个点按下不动，如果又有一个手指按下，这时会发送此消息
            case MotionEvent.ACTION_POINTER_2_DOWN:
                // Only an exact count of two starts a pinch.
                if (event.getPointerCount() == 2) {
                    startX0 = event.getX(0);
                    startY0 = event.getY(0);

                    startX1 = event.getX(1);
                    startY1 = event.getY(1);

                    zoomPending = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {

                    currentX0 = event.getX(0);
                    currentY0 = event.getY(0);
                    currentX1 = event.getX(1);
                    currentY1 = event.getY(1);
                    // 防止层叠
                    synchronized (scaleLock) {
                        float startDistance = distance(startX0, startY0, startX1, startY1);
                        float currentDistance = distance(currentX0, currentY0, currentX1, currentY1);
                        float diff = currentDistance - startDistance;
                        // The distance must change by more than 10 px from where the second finger
                        // went down, so slow pinches add up over several moves. The start points
                        // follow the fingers only once the step is spent.
                        if (zoomPending && textZoom >= 115 && textZoom <= 160 && Math.abs(diff) > 10) {
                            // Example: fingers start 200 px apart and are now 215 apart; diff 15
                            // is over 10, so zoom goes from 115 to 130.
                            if (diff > 0) {
                                textZoom = textZoom + 15; // 放大15%的比例
                                if (textZoom > 160) {
                                    textZoom = 160; // 允许最大为160%
                                    // At the limit the value is clamped back, nothing is written,
                                    // zoomPending stays true and WebView handles the move.
                                    return super.onTouchEvent(event);
                                }
                            } else {
                                textZoom = textZoom - 15;
                                if (textZoom < 115) {
                                    textZoom = 115; // 允许最小为115%
                                    return super.onTouchEvent(event);
                                }
                            }
                            // An applied step writes the new percent and consumes the move, so
                            // WebView does not also handle it.
                            getSettings().setTextZoom(textZoom);
                            // With zoomPending false, later moves only carry the baseline along,
                            // so one pinch applies at most one step; another needs the second
                            // finger to go down again.
                            zoomPending = false;
                            return true;
                        } else if (!zoomPending) {
                            startX0 = currentX0;
                            startY0 = currentY0;
                            startX1 = currentX1;
                            startY1 = currentY1;
                        }
                    }

                }
                break;
        }

        // Every other event, including moves under the threshold, goes to WebView's own handling.
        return super.onTouchEvent(event);
    }
}
