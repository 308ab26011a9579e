/*
 * Runs the home screen: buttons open a full-screen popup, go to settings or log out, and scan
 * events or a test button feed a person code to HomeViewModel. The activity registers with
 * EventBus in initView and unregisters in onDestroy, so its subscriber methods get events on the
 * main thread only between those calls. The view model's openDoorLiveData plays a door-open sound.
 */
package com.lanbezo.activity.home

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.alibaba.android.arouter.launcher.ARouter
import com.lanbezo.MyApplication
import com.lanbezo.R
import com.lanbezo.activity.SoundPlayUtil
import com.lanbezo.databinding.ActivityHomeBinding
import com.solbelix.libviewframe.ScanEvent
import com.solbelix.libviewframe.base.BaseDataBindVMActivity
import com.solbelix.res.event.DeviceMonitorEvent
import com.solbelix.res.event.OpenChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseDataBindVMActivity<HomeViewModel, ActivityHomeBinding>() {
    /**
     * Built only on the first tap of the user button, then the same popup is reused.
     */
    private val popupWindow by lazy {
        var view = layoutInflater.inflate(R.layout.activity_user, null, false)
        PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            // any touch on the full-screen popup closes it
            view.setOnTouchListener { v, event ->
                dismiss()
                return@setOnTouchListener true
            }
        }

    }

    override fun getCustomTitle(): CharSequence? =
        "首页"

    override fun getLayoutResId(): Int? {
        return R.layout.activity_home;
    }

    override fun initView() {
        // Pairs with the unregister in onDestroy; without it EventBus would keep delivering to a
        // destroyed activity.
        EventBus.getDefault().register(this)
        mBinding.btnUser.setOnClickListener {
            popupWindow.showAtLocation(it, Gravity.CENTER, 0, 0)
        }
        mBinding.btnSetting.setOnClickListener {
            ARouter.getInstance().build("/admin/SerialPortSetActivity").navigation()
        }
        mBinding.btnLoginOut.setOnClickListener {
            // User info is cleared before opening login, and finish removes this screen so back
            // cannot return to it.
            MyApplication.get().cleanUserInfo()
            ARouter.getInstance().build("/app/LoginActivity").navigation()
            finish()
        }
        mBinding.btnTest.setOnClickListener {
            // Sends a fixed code through the same lookup that scan events use.
            mViewModel.getPhoneByPersonCode("NI8W9O")
        }
        mViewModel.refreshToken()
        mViewModel.startMonitor()
        setIvBackOnClickListener {

        };
    }

    override fun dataObserve() {
        super.dataObserve()
        mViewModel.openDoorLiveData.observe(this, {
            SoundPlayUtil.getInstance().playBySourceId(R.raw.open_door)
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScanEvent(event: ScanEvent) {
        mViewModel.getPhoneByPersonCode(event.code)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeMonitor(eventDevice: DeviceMonitorEvent) {
        // Stops monitoring only when isClose is true; any other event starts it again.
        if (eventDevice.isClose) {
            mViewModel.onStopMonitor()
        } else {
            mViewModel.startMonitor()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenChangeEvent(event: OpenChangeEvent) {
       mViewModel.isOutside = event.openDoorOrientation
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }
}
