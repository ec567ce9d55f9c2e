/*
 * Routes touches that land outside a dialog's content area to Dialog.onTouchEvent as a rewritten
 * copy, and passes inside touches on untouched. The content bounds are the android.R.id.content
 * view's box shifted by the offset given at construction. The window touch slop is read from
 * ViewConfiguration.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OutsideTouchListener implements View.OnTouchListener {

    @NonNull
    private final Dialog dialog;
    // Same as touch_slop, but for the outer edges of windows.
    private final int touchSlop;
    // Offset of the content area, used to determine whether the touch is inside it.
    private final int left;
    private final int top;

    public OutsideTouchListener(@NonNull Dialog dialog, @NonNull Rect offset) {
        this.dialog = dialog;
        this.left = offset.left;
        this.top = offset.top;

        ViewConfiguration viewConfiguration = ViewConfiguration.get(dialog.getContext());
        touchSlop = viewConfiguration.getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {
        View container = view.findViewById(android.R.id.content);
        // Example: offset left 16 and a container with left 0 and width 300 give x from 16 up to
        // 316; y is computed the same way.
        int minX = left + container.getLeft();
        int maxX = minX + container.getWidth();
        int minY = top + container.getTop();
        int maxY = minY + container.getHeight();
        RectF rect = new RectF(minX, minY, maxX, maxY);
        boolean inside = rect.contains(event.getX(), event.getY());
        // Returning false leaves inside touches to normal view dispatch.
        if (inside) {
            return false;
        }
        // A copy is rewritten so the caller's event stays as it was.
        MotionEvent cancel = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            cancel.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Before API 28, an ACTION_DOWN placed one pixel beyond the slop, past the window's
        // top-left corner, is sent instead, overriding any ACTION_OUTSIDE set above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            cancel.setAction(MotionEvent.ACTION_DOWN);
            cancel.setLocation(-touchSlop - 1, -touchSlop - 1);
        }
        view.performClick();
        return dialog.onTouchEvent(cancel);
    }
}
