/*
 * Hosts a subclass's data-binding layout inside a shared toolbar layout and gives subclasses
 * helpers to style and wire that toolbar. onCreate sets window options, then, only when
 * getLayoutResId returns a positive id, inflates the base layout, styles the toolbar and status
 * bar, and adds the child binding to flContainer. initViewModel and initView run afterwards in
 * every case. The toolbar helpers read mBaseViewBinding, and hideToolbar also reads mBinding, so
 * they need that positive-id branch to have run first.
 */
package com.solbelix.libviewframe.base

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.solbelix.libviewframe.R
import com.solbelix.libviewframe.common.StatusBarUtil
import com.solbelix.libviewframe.databinding.BaseActivityLayoutBinding

abstract class BaseDataBindActivity<VB : ViewDataBinding> : RootActivity() {
    /**
     * Child binding for the layout from getLayoutResId; it stays uninitialized when that id is
     * null or not positive.
     */
    lateinit var mBinding: VB
    private lateinit var mBaseViewBinding: BaseActivityLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        window.setBackgroundDrawableResource(R.color.white)
        // A null id counts as 0, so a null, zero or negative id skips all layout setup here.
        if ((getLayoutResId() ?: 0) > 0) {
            mBaseViewBinding = DataBindingUtil.setContentView(this, R.layout.base_activity_layout)
            // Applies the non-white scheme, so the toolbar starts with a colorPrimary background
            // and a white back icon and white text.
            setTitleBgColor(false)
            StatusBarUtil.darkMode(this, false, ContextCompat.getColor(this, R.color.colorPrimary), 0f)
            StatusBarUtil.setPaddingSmart(this, mBaseViewBinding.rlToolbar)
            mBaseViewBinding.tvTitle.text = getCustomTitle()
            setIvBackOnClickListener()
            // Inflated with attachToParent false so the layout params set below apply before
            // addView puts it at index 0, ahead of any other children of flContainer.
            mBinding = DataBindingUtil.inflate(layoutInflater, getLayoutResId() ?: 0, mBaseViewBinding.flContainer, false)
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            if (!childLayoutBelowTitle()) {
                // Pushes the child down by the toolbar height plus the status bar height,
                // truncated to whole pixels. For example, 144.5 px plus 63 px gives 207.5, stored
                // as a topMargin of 207.
                params.topMargin = (params.topMargin + resources.getDimension(R.dimen.toolbarHeight) + StatusBarUtil.getStatusBarHeight(this)).toInt()
            }
            mBinding.root.layoutParams = params
            mBaseViewBinding.flContainer.addView(mBinding.root, 0)
            mBinding.lifecycleOwner = this
        }
        initViewModel()
        initView()
    }

    /**
     * 动态生成的子View是否显示在标题栏以下 默认false
     */
    open fun childLayoutBelowTitle(): Boolean {
        // With false, onCreate gives the child the toolbar and status bar top margin. Overriding
        // to true leaves its top margin at 0.
        return false
    }

    /**
     * 标题栏显示的标题
     */
    abstract fun getCustomTitle(): CharSequence?

    /**
     * 初始化ViewModel
     */
    open fun initViewModel() {}

    /**
     * 绑定需要加载的主布局id
     *
     * @return
     */
    abstract fun getLayoutResId(): Int?

    /**
     * 初始化V
     */
    abstract fun initView()

    /**
     * 设置主题色(当前沉浸标题状态栏字体黑色 否则为白色 背景颜色 textColor))
     */
    fun setTitleBgColor(isWhite: Boolean, colorRes: Int = R.color.colorPrimary) {
        // Both branches tint the same back arrow. The white scheme always uses a white toolbar
        // background and ignores colorRes.
        if (isWhite) {
            StatusBarUtil.darkMode(this, true)
            var drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_baseline_arrow_back_ios_24)
            // Wrapped so DrawableCompat can apply the tint list; a missing drawable resource
            // throws at the !! here.
            drawable = DrawableCompat.wrap((drawable)!!)
            DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(this, R.color.textColorPrimary))
            mBaseViewBinding.ivBack.setImageDrawable(drawable)
            mBaseViewBinding.rlToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
            mBaseViewBinding.tvTitle.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary))
            mBaseViewBinding.tvBack.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary))
            mBaseViewBinding.tvRight.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary))
        } else {
            StatusBarUtil.darkMode(this, false)
            var drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_baseline_arrow_back_ios_24)
            drawable = DrawableCompat.wrap((drawable)!!)
            DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(this, R.color.white))
            mBaseViewBinding.ivBack.setImageDrawable(drawable)
            mBaseViewBinding.rlToolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes))
            mBaseViewBinding.tvTitle.setTextColor(ContextCompat.getColor(this, R.color.white))
            mBaseViewBinding.tvBack.setTextColor(ContextCompat.getColor(this, R.color.white))
            mBaseViewBinding.tvRight.setTextColor(ContextCompat.getColor(this, R.color.white))
        }
    }

    /**
     * 设置左边点击事件(默认退出当前activity)
     */
    open fun setIvBackOnClickListener(listener: View.OnClickListener? = null) {
        // With a null listener, the back area finishes the activity. A passed listener replaces
        // that behaviour entirely.
        if (listener == null) {
            mBaseViewBinding.llBack.setOnClickListener { finish() }
        } else {
            mBaseViewBinding.llBack.setOnClickListener(listener)
        }
    }

    /**
     * 设置自定义标题
     *
     * @param title
     */
    fun setCustomTitle(title: String) {
        mBaseViewBinding.tvTitle.text = title
    }

    /**
     * 子类可使用这个方法(右边显示图标，点击处理)
     *
     * @param resId 资源id
     */
    fun setIvRightClick(resId: Int, click: View.OnClickListener) {
        mBaseViewBinding.ivRight.visibility = View.VISIBLE
        mBaseViewBinding.ivRight.setImageResource(resId)
        mBaseViewBinding.ivRight.setOnClickListener(click)
    }

    /**
     * 子类可使用这个方法(右边显示文字，点击处理)
     *
     * @param content 内容
     */
    fun setTvRightClick(content: String, click: View.OnClickListener) {
        mBaseViewBinding.tvRight.visibility = View.VISIBLE
        mBaseViewBinding.tvRight.text = content
        mBaseViewBinding.tvRight.setOnClickListener(click)
    }

    /**
     * 隐藏toolbar
     */
    fun hideToolbar() {
        // Fresh params set topMargin to 0 whatever childLayoutBelowTitle returns, so the child
        // starts at the top of the container.
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        mBaseViewBinding.rlToolbar.visibility = View.GONE
        params.topMargin = 0
        mBinding.root.layoutParams = params
    }

    override fun onDestroy() {
        super.onDestroy()
        // Covers the case where getLayoutResId was not positive and mBinding was never assigned.
        if (::mBinding.isInitialized) {
            mBinding.unbind()
        }
    }
}
