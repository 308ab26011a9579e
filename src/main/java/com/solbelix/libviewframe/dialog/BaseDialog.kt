/*
 * Base for full-screen dialogs: a subclass supplies the content view, and onCreate applies it to
 * the window together with the protected gravity and outside-touch settings. Those fields are read
 * only during onCreate, so a subclass must set them before the dialog is first shown.
 */
package com.solbelix.libviewframe.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.solbelix.libviewframe.R

/**
 *
 * @description dialog基类
 */
abstract class BaseDialog(context: Context):Dialog(context, R.style.base_dialog){

    /** 设置dialog显示位置 */
    protected var gravity :Int = Gravity.CENTER
    /** 设置背景样式 */
    protected var style :Int  = R.style.base_dialog
    /** 设置是否点击外部退出dialog */
    protected var cancelOnTouchOutSide:Boolean = true

    /**
     * Called once, from onCreate, to get the content view.
     */
    abstract fun getView(): View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDialog()
    }

    /**
     * 初始化dialog
     */
    private fun initDialog(){
        setContentView(getView())
        setCanceledOnTouchOutside(cancelOnTouchOutSide)
        setIsCancelable(false)
        // If the dialog has no window, the null-aware calls leave the layout untouched; otherwise
        // the window fills the screen and gravity places the content.
        val params = window?.attributes
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.gravity = gravity
    }

    fun showDialog(){ show() }

    /**
     * Dismisses only while showing, so repeated calls do nothing.
     */
    fun closeDialog(){ if(isShowing) dismiss() }

    fun setIsCancelable(flag:Boolean){ setCancelable(flag) }

}
