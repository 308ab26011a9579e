package com.solbelix.libbasic.util

import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.solbelix.libbasic.ext.putExtras

/**
 *<pre>
 *    The Activity的统一管理类
 *    给定的activities集合依赖到BaseActivity，将BaseActivity的onCreate()与onDestroy()与activities集合添加与移除组成联系
 *    对所有的Activity进行统一管理的功能操作封装在此类中
 *</pre>
 */
object ActivityManager {
    val activities: MutableList<Activity> = ArrayList()

    /**
     * 打开activity 统一封装
     */
    fun start(clazz: Class<out Activity>, params: Map<String, Any> = mapOf()) {
        // Callers must ensure activities is non-empty. The last entry is used as the launching
        // context, and an empty list throws IndexOutOfBoundsException.
        val activity = activities[activities.lastIndex]
        val intent = Intent(activity, clazz)
        // Each map entry becomes a separate extra under its key.
        params.forEach {
            intent.putExtras(it.key to it.value)
        }
        activity.startActivity(intent)
    }

    /**
     * 关闭指定 activity
     */
    fun finish(vararg clazz: Class<out Activity>) {
        // finish() only requests closing. Removal from activities happens later in onDestroy, not
        // during this loop.
        for (a in activities) {
            // Matches exact runtime classes only, so subclasses of a listed class are not
            // finished.
            if (a.javaClass in clazz) a.finish()
        }
    }

    /**
     * 关闭当前所有activity
     */
    fun finishAll() {
        for (a in activities) {
            a.finish()
        }
    }

    /**
     * 关闭除了路由路径为 withoutPath 之外的所有activity
     */
    fun finishAll(withoutPath: String) {
        // The route table gives the screen class kept for withoutPath; a path with no route keeps none.
        val kept = runCatching {
            ARouter.getInstance().build(withoutPath).also { LogisticsCenter.completion(it) }.destination
        }.getOrNull()
        for (a in activities) {
            if (a.javaClass != kept) {
                a.finish()
            }
        }
    }
}
