/*
 * Mirrors each Activity lifecycle callback into ActivityStack, then forwards the same call to
 * every listener held in callbacks. Creation pushes a tracked entry and destruction pops it. In
 * between, activities that are not a LifecycleOwner have their tracked state moved by hand, while
 * LifecycleOwner activities are left to report their own state.
 */
package activitystack

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

class ActivityLifecycleDispatcher : Application.ActivityLifecycleCallbacks {

    /**
     * Listeners run in list order, and only after the stack has been updated, so they already see
     * the new entry or state.
     */
    private val callbacks = ArrayList<Application.ActivityLifecycleCallbacks>()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityStack.pushActivity(activity, Lifecycle.State.CREATED)
        callbacks.forEach { it.onActivityCreated(activity, savedInstanceState) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The DESTROYED move must come before popActivity, because after the pop findActivity
        // returns null and the move would be skipped.
        if (activity !is LifecycleOwner) {
            ActivityStack.findActivity { it.activity == activity }
                ?.moveTo(Lifecycle.State.DESTROYED)
        }
        ActivityStack.popActivity(activity)
        callbacks.forEach { it.onActivityDestroyed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        // Pause steps the state down to STARTED and stop steps it down to CREATED, the reverse of
        // the moves made on start and resume.
        if (activity !is LifecycleOwner) {
            ActivityStack.findActivity { it.activity == activity }
                ?.moveTo(Lifecycle.State.STARTED)
        }
        callbacks.forEach { it.onActivityPaused(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity !is LifecycleOwner) {
            ActivityStack.findActivity { it.activity == activity }
                ?.moveTo(Lifecycle.State.RESUMED)
        }
        callbacks.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Saving instance state changes no lifecycle state, so only the listeners are told.
        callbacks.forEach { it.onActivitySaveInstanceState(activity, outState) }
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity !is LifecycleOwner) {
            ActivityStack.findActivity { it.activity == activity }
                ?.moveTo(Lifecycle.State.STARTED)
        }
        callbacks.forEach { it.onActivityStarted(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity !is LifecycleOwner) {
            ActivityStack.findActivity { it.activity == activity }
                ?.moveTo(Lifecycle.State.CREATED)
        }
        callbacks.forEach { it.onActivityStopped(activity) }
    }
}
