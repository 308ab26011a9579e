/*
 * Gives fragments a shared base that inflates a data-binding layout, gets a ViewModel whose class
 * is read from the subclass's first generic argument, and turns that ViewModel's state events into
 * a progress dialog, a message dialog or a toast. onCreateView inflates getLayoutResId().
 * onViewCreated then sets up the ViewModel and runs initData once per fragment instance, and
 * attaches the observer and runs initView for each new view. The progress and message dialogs are
 * kept in fields so onDestroy can close them, and the binding is unbound in onDestroyView.
 */
package com.solbelix.libviewframe.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.solbelix.libviewframe.base.viewmodel.BaseViewModel
import com.solbelix.libviewframe.base.viewmodel.DismissProgress
import com.solbelix.libviewframe.base.viewmodel.ErrorState
import com.solbelix.libviewframe.base.viewmodel.ShowProgress
import com.solbelix.libviewframe.base.viewmodel.ShowToast
import com.solbelix.libbasic.util.ToastUtils
import com.solbelix.libviewframe.base.viewmodel.StateActionEvent
import com.solbelix.libviewframe.common.ProgressDialogFragment
import com.solbelix.libviewframe.databinding.BaseActivityLayoutBinding
import java.lang.reflect.ParameterizedType

/**
 * Fragment基类
 */
abstract class BaseFragment<VM : BaseViewModel, VB : ViewDataBinding> : Fragment() {

    /**
     * mBinding is set in onCreateView and mViewModel on the first onViewCreated; both are
     * lateinit, so reading either one earlier throws.
     */
    lateinit var mBinding: VB
    lateinit var mViewModel: VM

    private var rootView: LinearLayout? = null
    private var mBaseViewBinding: BaseActivityLayoutBinding? = null

    private var progressDialogFragment: ProgressDialogFragment? = null
    private var alertDialog: AlertDialog? = null

    /**
     * Stays empty until setTabName or withTabName sets it.
     */
    private var tabName: String = ""

    fun getTabName(): String {
        return tabName
    }

    fun setTabName(tabName: String) {
        this.tabName = tabName
    }

    private var isInit: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        mBinding = DataBindingUtil.inflate(inflater, getLayoutResId(), container, false)

        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast only holds when the concrete subclass extends BaseFragment directly with real
        // type arguments, as in BaseFragment<MyViewModel, MyBinding>.
        val types = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments
        // onViewCreated runs again when the view is recreated, for example on return from the back
        // stack. The ViewModel and initData run only once per fragment instance, while the state
        // observer (bound to the view's lifecycle) and initView run for every new view.
        if (!isInit) {
            isInit = true
            // ViewModel类型取自子类声明的第一个泛型参数
            mViewModel = ViewModelProvider(this).get(types[0] as Class<VM>)

            initData()
        }
        initViewModelAction()
        initView()
    }


    /**
     * 获取布局ID
     */
    abstract fun getLayoutResId(): Int

    /**
     * 初始化视图
     */
    abstract fun initView()

    /**
     * 初始化数据
     */
    abstract fun initData()

    /**
     * 初始化ViewModelAction
     */
    private fun initViewModelAction() {
        mViewModel.mStateLiveData.observe(viewLifecycleOwner, {
            when (it) {
                is ShowProgress -> {
                    this.showProgressDialog(it.message, it.isCancelable)
                }
                DismissProgress -> {
                    this.hideProgressDialog()
                }
                is ErrorState -> {
                    this.hideProgressDialog()
                    // An ErrorState with a null message only closes the progress dialog.
                    if (it.message != null) {
                        this.showMessageDialog(it.message)
                    }
                }
                is ShowToast -> ToastUtils.show(it.message)
            }
        })


    }

    override fun onDestroy() {
        super.onDestroy()
        this.hideProgressDialog()
        this.dismissMessageDialog()
    }

    fun showProgressDialog(message: String? = null, isCancelable: Boolean = false) {
        // One ProgressDialogFragment is created lazily and reused by every later call, and it is
        // shown through the child fragment manager.
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        progressDialogFragment!!.show(childFragmentManager, message, isCancelable)
    }

    fun hideProgressDialog() {
        progressDialogFragment?.run {
            // Dismissing only while visible skips a dialog that was never shown or is already
            // gone.
            if (this.isVisible) {
                this.dismiss()
            }
        }
    }

    /**
     * 显示Message Dialog
     */
    fun showMessageDialog(message: String) {
        // Each call builds a new dialog and keeps only the newest one in alertDialog, which is the
        // one dismissMessageDialog and onDestroy close.
        alertDialog = AlertDialog.Builder(requireActivity())
            .setMessage(message)
            .setPositiveButton("好的") { dialog, _ -> dialog.dismiss() }
            .create()
        alertDialog?.show()
    }

    /**
     * 隐藏Message Dialog
     */
    fun dismissMessageDialog() {
        alertDialog?.dismiss()
    }

    /**
     * Returns this so the tab name can be set while the fragment is built, as in
     * MyFragment().withTabName("Home").
     */
    fun withTabName(tabName: String): BaseFragment<VM, VB> {
        this.tabName = tabName
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mBinding.unbind()
    }

}
