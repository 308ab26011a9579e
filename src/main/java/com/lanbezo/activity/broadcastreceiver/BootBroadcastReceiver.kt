/*
 * Starts the launch screen when the system reports that boot has completed; every other broadcast
 * is ignored.
 */
package com.lanbezo.activity.broadcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lanbezo.activity.LaunchActivity

/**
 * 开启自启动的广播接收器
 */
class BootBroadcastReceiver : BroadcastReceiver() {

    private val ACTION = "android.intent.action.BOOT_COMPLETED"

    /**
     * 只要接收到开机广播，就启动LaunchActivity。
     * 从广播中启动Activity需要添加 Intent.FLAG_ACTIVITY_NEW_TASK。
     *
     * @param context
     * @param intent
     */
    override fun onReceive(context: Context?, intent: Intent?) {

        if (intent?.action == ACTION) {
            val mainActivityIntent = Intent(context, LaunchActivity::class.java) // 要启动的Activity
            // A receiver's context has no task of its own, so the activity needs a new one.
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // 在新任务中启动
            // context is assumed non-null once the boot action has matched.
            context!!.startActivity(mainActivityIntent)
        }
    }
}
