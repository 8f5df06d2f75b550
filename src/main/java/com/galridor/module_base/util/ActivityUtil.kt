/*
 * Keeps an app-wide stack of activities that callers add and remove, and treats the last one added
 * as the current page. It can finish the top activity, one instance, every instance of a class,
 * all of them, or all but the top one, and it can end the process. Only the methods that finish
 * specific activities or all of them also remove them from the stack.
 */
package com.galridor.module_base.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import java.util.Stack

/**
 * activity控制类
 */
object ActivityUtil {
    /**
     * Kept in the order activities were added. The last element counts as the current page.
     */
    val activityList = Stack<Activity>()

    /**
     * 添加一个Activity到堆栈中
     */
    fun addActivity(activity: Activity) {
        activityList.add(activity)
    }

    /**
     * 从堆栈中移除一个Activity
     */
    fun removeActivity(activity: Activity) {
        activityList.remove(activity)
    }

    /**
     * 获取最顶端的activity,一般情况就是当前activity
     */
    fun currentActivity():Activity{
        // On an empty stack, lastElement throws NoSuchElementException.
        return activityList.lastElement() as Activity
    }

    /**
     * 关闭最顶端的Activity
     */
    fun finishCurrentActivity() {
        // Finishes the activity but leaves it in the stack; removeActivity must still drop it.
        activityList.lastElement()?.finish()
    }

    /**
     * 结束指定的Activity
     * @param activity 要被关闭的activity
     */
    fun finishActivity(activity:Activity) {
        activityList.remove(activity)
        activity.finish()
    }

    /**
     * 结束指定的Activity
     * @param clz 要被关闭的activity类型
     */
    fun finishActivity(clz: Class<Any>) {
        // 遍历副本，finishActivity会从activityList中移除元素
        for (activity in activityList.toList()) {
            // Compares exact classes, so subclasses of clz are not matched.
            if (activity.javaClass == clz) {
                finishActivity(activity)
            }
        }
    }

    /**
     * 关闭所有activity
     */
    fun finishAllActivity() {
        for (activity in activityList) {
            // Activities that are already finishing are skipped, but clear() below drops every
            // entry anyway.
            if (!activity.isFinishing) activity.finish()
        }
        activityList.clear()
    }

    /**
     * 关闭activity，跳过最顶端的当前activity
     */
    fun finishExcludeCurrentPage() {
        val skipActivityList = Stack<Activity>()
        skipActivityList.addAll(activityList)
        // Every activity except the last, the current page, is finished and taken out of the copy.
        // Example: stack [A, B, C] finishes A and B, leaving the copy as [C].
        for (i in 0 until activityList.size - 1) {
            val activity: Activity = activityList[i]
            if (!activity.isFinishing) {
                activity.finish()
                skipActivityList.remove(activity)
            }
        }
        // With more than one entry, the stack is rebuilt from the copy's first survivor: [C] in
        // the example.
        if (activityList.size > 1) {
            activityList.clear()
            activityList.add(skipActivityList[0])
        }
    }

    /**
     * Finishes and unregisters all activities, asks ActivityManager to restart this package, then
     * ends the process with System.exit(0). Any exception is swallowed.
     */
    fun exitApp(context: Context) {
        try {
            //软件退出时，结束所有的Activity
            finishAllActivity()
            val activityMgr = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityMgr.restartPackage(context.packageName)
            System.exit(0)
        } catch (ignored: Exception) {
        }
    }
}
