/*
 * Keeps track of which BaseActivity is in the foreground. It does this through application-wide
 * activity lifecycle callbacks that have default bodies, so an implementer only provides storage
 * for currentActivity. Start and resume store the activity, and stop clears it only when the
 * stopping activity is the one held. The other callbacks only log or do nothing.
 */
package code.utils.interfaces

import android.app.Activity
import android.app.Application
import android.os.Bundle
import code.ui.base.BaseActivity
import code.utils.tools.Tools

interface IActivityLifecycle : Application.ActivityLifecycleCallbacks, ITagImpl {

    /**
     * Activities that are not a BaseActivity never replace this value, and it becomes null once
     * the held activity stops.
     */
    var currentActivity: BaseActivity?

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        //nothing
    }

    override fun onActivityResumed(activity: Activity) {
        Tools.logD(TAG, "onActivityResumed(${activity.javaClass.simpleName})")
        (activity as? BaseActivity)?.let { currentActivity = it }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        //nothing
    }

    override fun onActivityStarted(activity: Activity) {
        Tools.logD(TAG, "onActivityStarted(${activity.javaClass.simpleName})")
        (activity as? BaseActivity)?.let { currentActivity = it }
    }

    override fun onActivityStopped(activity: Activity) {
        Tools.logD(TAG, "onActivityStopped(${activity.javaClass.simpleName})")
        // The identity check means a late stop of an older activity, arriving after a newer one
        // started, leaves the newer reference in place.
        if (activity == currentActivity) currentActivity = null
    }

    override fun onActivityPaused(activity: Activity) {
        //nothing
    }

    override fun onActivityDestroyed(activity: Activity) {
        Tools.logD(TAG, "onActivityDestroyed(${activity.javaClass.simpleName})")
    }
}
