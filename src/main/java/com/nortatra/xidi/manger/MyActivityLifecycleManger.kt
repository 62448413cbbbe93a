/*
 * Keeps a list of live activities and a count of started-but-not-stopped activities, so the app
 * can tell when it moves between foreground and background. The lifecycle callbacks only run once
 * the instance is registered with the Application. Creation and destruction update the list under
 * the instance lock. Start and stop update the count and show or hide a persistent notification
 * through ForegroundPushManager. The remaining methods act on the most recently added activity or
 * finish many at once.
 */
package com.nortatra.xidi.manger

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import com.nortatra.xidi.utils.ForegroundPushManager
import java.util.LinkedList

class MyActivityLifecycleManger private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {
        @get:JvmName("instance")
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { MyActivityLifecycleManger() }
        fun getInstance() = instance
    }

    private val mActivityList = LinkedList<Activity>()

    /**
     * Starts minus stops. For example, A starts (1), B starts (2), then A stops (1), and the app
     * stays in the foreground.
     */
    private var mActivityCount = 0
    private var mIsForeground = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        synchronized(this) { mActivityList.add(activity) }
    }

    // 回到前台时收起常驻通知
    override fun onActivityStarted(activity: Activity) {
        mActivityCount++
        if (!mIsForeground) {
            mIsForeground = true
            ForegroundPushManager.stopNotification()
        }
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}

    // 退到后台时显示常驻通知
    override fun onActivityStopped(activity: Activity) {
        mActivityCount--
        if (mActivityCount <= 0 && mIsForeground) {
            mIsForeground = false
            ForegroundPushManager.showNotification()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        synchronized(this) {
            mActivityList.remove(activity)
        }
    }

    /**
     * Finishes the activity added last that has not yet been destroyed.
     */
    fun finishCurrentActivity() {
        // peekLast gives null when no activity is tracked, and then nothing is finished.
        mActivityList.peekLast()?.finish()
    }

    fun getLastActivity(): Activity? {
        return mActivityList.peekLast()
    }

    /**
     * Finishes every tracked activity except those whose simple class name matches [clazz].
     */
    fun clearActivities(clazz: Class<*>?) {
        synchronized(this) {
            for (activity in mActivityList) {
                if (activity == null) continue
                // Names are compared without the package, so any class sharing that simple name is
                // kept; a null clazz finishes every activity.
                if (clazz != null && TextUtils.equals(clazz.simpleName, activity.javaClass.simpleName)) continue
                // Skips activities already finishing so finish is not requested twice.
                if (activity.isFinishing) continue
                activity.finish()
            }
        }
    }

}
