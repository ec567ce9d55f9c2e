/*
 * Keeps LifecycleActivity wrappers for live activities, newest first. pushActivity adds at the
 * head, findActivity returns the first match from the head, and popActivity removes the first
 * entry that wraps the given activity.
 */
package activitystack

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import logging.Logger
import activitylifecycle.LifecycleActivity
import functions.UnaryFunction
import java.util.LinkedList

object ActivityStack {

    private val activities = LinkedList<LifecycleActivity>()

    @JvmStatic
    fun findActivity(predicate: UnaryFunction<in LifecycleActivity, Boolean>): LifecycleActivity? =
        activities.firstOrNull { predicate(it) }

    @JvmStatic
    fun popActivity(activity: Activity) {
        // If one activity was pushed twice, only its newest entry is removed here; break stops the
        // scan after that single removal.
        val iterator = activities.listIterator()
        while (iterator.hasNext()) {
            if (iterator.next().activity == activity) {
                iterator.remove()
                Logger.log("pop the activity[$activity].")
                break
            }
        }
    }

    @JvmStatic
    fun pushActivity(activity: Activity, lifecycleState: Lifecycle.State) {
        val lifecycleActivity = LifecycleActivity(activity)
        // Lifecycle owners report their own state; other activities get it set by hand
        if (lifecycleActivity.activity !is LifecycleOwner) {
            lifecycleActivity.moveTo(lifecycleState)
        }
        // push inserts at the head, so findActivity meets newer entries first.
        activities.push(lifecycleActivity)
        Logger.log("push the activity[$activity].")
    }
}
