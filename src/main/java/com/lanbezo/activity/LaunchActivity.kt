/*
 * Splash screen that requests permissions and, once they are granted, waits 500 ms on the main
 * looper. It then routes to login when no user is stored, or to home otherwise, and closes itself.
 * A refused permission just closes it.
 */
package com.lanbezo.activity

import android.os.Handler
import com.alibaba.android.arouter.launcher.ARouter
import com.lanbezo.MyApplication
import com.lanbezo.R
import com.lanbezo.databinding.ActivityMainBinding
import com.solbelix.libviewframe.base.BaseDataBindActivity
import com.solbelix.libviewframe.config.Constants

class LaunchActivity : BaseDataBindActivity<ActivityMainBinding>() {

    override fun getLayoutResId(): Int? {
        return R.layout.activity_main
    }

    override fun initView() {
        hideToolbar()
        requestPermission(Constants.PERMISSION, Constants.PERMISSION_CODE)
    }

    override fun getCustomTitle(): CharSequence {
        return ""
    }

    override fun permissionSuccess(requestCode: Int) {
        super.permissionSuccess(requestCode)
        val mHandler = Handler(mainLooper)
        mHandler.postDelayed({
            // Triggers the lazy load from storage, so a session saved in a previous run skips the
            // login screen.
            if (MyApplication.get().getUserInfo() == null) {
                ARouter.getInstance().build("/app/LoginActivity").navigation()
            } else {
                ARouter.getInstance().build("/app/HomeActivity").navigation()
            }
            // Finishing after navigation keeps the splash screen out of the back stack.
            finish()
        }, 500)
    }

    override fun permissionFail(requestCode: Int) {
        super.permissionFail(requestCode)
        finish()
    }

}
