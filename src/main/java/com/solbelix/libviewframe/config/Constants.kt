/*
 * Holds app-wide constants: the runtime permissions requested together and the request code that
 * identifies their result.
 */
package com.solbelix.libviewframe.config

import android.Manifest

/**
 *
 * @description 常量数据类
 */
class Constants {
    companion object {
        //动态权限申请使用
        val PERMISSION:Array<String> = arrayOf(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
        const val PERMISSION_CODE :Int = 0x1
    }
}
