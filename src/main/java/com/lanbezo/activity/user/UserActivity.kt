/*
 * A toolbar-less screen on the user layout that finishes when its root view is tapped or Back is
 * pressed; both inputs go through doBack, which keeps a click counter and timestamp between calls.
 */
package com.lanbezo.activity.user

import com.lanbezo.R
import com.lanbezo.databinding.ActivityUserBinding
import com.solbelix.libviewframe.base.BaseDataBindVMActivity
import com.solbelix.libviewframe.base.viewmodel.BaseViewModel

class UserActivity : BaseDataBindVMActivity<BaseViewModel,ActivityUserBinding>() {
    private var clickCount: Int =0
    private var lastClickTime: Long =0L
    override fun getLayoutResId(): Int? {
        return R.layout.activity_user
    }

    override fun getCustomTitle(): CharSequence? {
        return "首页"
    }

    override fun initView() {
        hideToolbar()
        mBinding.root.setOnClickListener {
            doBack()
        }
    }

    /**
     * The first call stamps lastClickTime, so the difference is under 2000 ms, clickCount goes
     * from 0 to 1 and finish() runs on that very first tap or Back press.
     */
    private fun doBack() {
        if (lastClickTime == 0L) {
            lastClickTime = System.currentTimeMillis()
        }
        if (System.currentTimeMillis() - lastClickTime < 2000L) {
            clickCount++
            if (clickCount >= 1) {
                finish()
            }
        } else {
            lastClickTime = 0L
            clickCount = 0
        }
    }

    override fun dataObserve() {
        super.dataObserve()
    }

    override fun onBackPressed() {
        doBack()
    }
}
