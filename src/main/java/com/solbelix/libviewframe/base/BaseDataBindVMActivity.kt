/*
 * Adds a ViewModel to the data-binding activity. initViewModel creates it from the class's first
 * generic argument and observes its state LiveData to drive progress, message and toast UI. It
 * then calls dataObserve so subclasses can add their own observers.
 */
package com.solbelix.libviewframe.base

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.solbelix.libviewframe.base.viewmodel.BaseViewModel
import com.solbelix.libviewframe.base.viewmodel.DismissProgress
import com.solbelix.libviewframe.base.viewmodel.ErrorState
import com.solbelix.libviewframe.base.viewmodel.ShowProgress
import com.solbelix.libviewframe.base.viewmodel.ShowToast
import com.solbelix.libbasic.util.ToastUtils
import java.lang.reflect.ParameterizedType

abstract class BaseDataBindVMActivity<VM : BaseViewModel, VB : ViewDataBinding> :
    BaseDataBindActivity<VB>() {
    lateinit var mViewModel: VM

    override fun initViewModel() {
        super.initViewModel()
        // 通过第一个泛型参数反射获取ViewModel类型
        mViewModel = ViewModelProvider(this).get((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>)
        initViewModelAction()
        dataObserve()
    }

    private fun initViewModelAction() {
        mViewModel.mStateLiveData.observe(this) {
            when (it) {
                DismissProgress -> {
                    hideProgressDialog()
                }
                is ShowProgress -> {
                    showProgressDialog(it.message, it.isCancelable)
                }
                is ErrorState -> {
                    hideProgressDialog()
                    // A null message only hides the progress dialog; no message dialog is shown.
                    if (it.message != null) {
                        showMessageDialog(it.message)
                    }
                }
                is ShowToast -> ToastUtils.show(it.message)
            }
        }
    }

    /**
     * Runs after mViewModel is set and the state observer is attached, so subclasses can observe
     * mViewModel here.
     */
    open fun dataObserve() {

    }

}
