/*
 * Wraps the API 18 ObjectAnimator.setAutoCancel call in a non-inlined static method that is only
 * reached on API 18 or higher.
 */
package compat.api;

import android.animation.ObjectAnimator;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(18 /* android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 */)
public class ObjectAnimatorApi18 {

    @DoNotInline
    public static void setAutoCancel(@NonNull ObjectAnimator objectAnimator, boolean cancel) {
        objectAnimator.setAutoCancel(cancel);
    }
}
