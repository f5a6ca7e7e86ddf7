/*
 * Shared list of open activities: callers add and remove them, and popAllActivity finishes each
 * one still listed.
 */
package com.yk.clear.faster.util

import android.app.Activity

/**
 * Every open BaseCKSActivity, so that popAllActivity can close them all.
 */
class ActivityUtil private constructor() {

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun popAllActivity() {
        // Walks a copy so removeActivity calls made meanwhile can't break the iteration.
        activities.toList().forEach { it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = ActivityUtil()

        @JvmStatic
        fun getInstance(): ActivityUtil = instance
    }
}
