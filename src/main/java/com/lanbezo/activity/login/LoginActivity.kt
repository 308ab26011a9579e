/*
 * Shows the login screen, prefilling the account and password from SPUtil under USER_ACCOUNT and
 * USER_PASS. Tapping tvLogin sends the trimmed inputs to LoginViewModel.login. When the view model
 * posts to loginSuccessLiveData, the field values are saved back under the same keys and the app
 * routes to /app/HomeActivity.
 */
package com.lanbezo.activity.login

import com.alibaba.android.arouter.launcher.ARouter
import com.lanbezo.R
import com.lanbezo.databinding.ActivityLoginBinding
import com.solbelix.libbasic.util.SPUtil
import com.solbelix.libviewframe.base.BaseDataBindVMActivity

class LoginActivity : BaseDataBindVMActivity<LoginViewModel, ActivityLoginBinding>() {
    override fun getCustomTitle(): CharSequence? {
        return getString(R.string.login)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.activity_login
    }

    override fun initView() {
        hideToolbar()
        mBinding.editText.setText(SPUtil.get(applicationContext, "USER_ACCOUNT", ""))
        mBinding.etPassword.setText(SPUtil.get(applicationContext, "USER_PASS", ""))
        mBinding.ivRemember.isSelected = true
        mBinding.tvLogin.setOnClickListener {
            mViewModel.login(mBinding.editText.text.toString().trim(), mBinding.etPassword.text.toString().trim())
        }
    }

    override fun dataObserve() {
        super.dataObserve()
        mViewModel.loginSuccessLiveData.observe(this) {
            // The values are read from the fields when success arrives, not when the request was
            // sent, so any edits made while the request runs are what get saved.
            SPUtil.put(this, "USER_ACCOUNT", mBinding.editText.text.toString().trim())
            SPUtil.put(this, "USER_PASS", mBinding.etPassword.text.toString().trim())
            ARouter.getInstance().build("/app/HomeActivity").navigation()
        }
    }
}
