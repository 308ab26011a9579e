/*
 * Activity base that runs the runtime-permission flow. requestPermission checks the given
 * permissions, reports success at once if all are granted, and otherwise asks the system for the
 * ones still missing. The answer arrives in onRequestPermissionsResult, which compares its request
 * code with the stored REQUEST_CODE and calls either permissionSuccess, or permissionFail followed
 * by a dialog that can open the app's settings page. Subclasses override permissionSuccess and
 * permissionFail to react, and only the most recently requested code is recognised.
 */
package com.solbelix.libviewframe.base.permission

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.solbelix.libbasic.util.ToastUtils
import com.solbelix.libviewframe.R

/**
 * ClassName: BasePermissionActivity
 * Description: 动态权限配置基类activity
 */
open class BasePermissionActivity : AppCompatActivity() {
    companion object {
        /**
         * Lives in the companion object, so every instance of this class shares it, and each
         * requestPermission call overwrites it.
         */
        var REQUEST_CODE = 153
    }

    //检查权限列表
    private fun checkPermission(permissions: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)//安卓6.0才支持动态权限
            return true
        for (s in permissions) {
            // A single missing permission fails the check.
            if (isPermissionDenied(s))
                return false
        }
        return true
    }

    private fun isPermissionDenied(permission: String): Boolean {
        return (ContextCompat.checkSelfPermission(
            this,
            permission
        ) != PackageManager.PERMISSION_GRANTED)
    }

    //得到权限失败列表
    private fun getDeniedPermissions(permissions: Array<String>): MutableList<String> {
        val deniedPermissions = ArrayList<String>()
        for (s in permissions) {
            // A permission is listed if it is not granted or if the system would show a rationale
            // for it, so permissions already granted are normally not asked for again.
            if (ContextCompat.checkSelfPermission(
                    this,
                    s
                ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    s
                )
            ) {
                deniedPermissions.add(s)
            }
        }
        return deniedPermissions
    }

    //请求权限
    fun requestPermission(permissions: Array<String>, requestCode: Int) {
        // Stored before the check so the result callback can match it; a later call with another
        // code causes answers to the earlier request to be ignored.
        REQUEST_CODE = requestCode
        if (checkPermission(permissions))
            // Called synchronously, before requestPermission returns, when nothing needs asking.
            permissionSuccess(REQUEST_CODE)
        else {
            val deniedPermissions = getDeniedPermissions(permissions)
            // The system dialog runs asynchronously; its answer comes back through
            // onRequestPermissionsResult, not here.
            ActivityCompat.requestPermissions(
                this,
                deniedPermissions.toTypedArray(),
                REQUEST_CODE
            )
        }
    }

    //请求权限重写
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE) {
            // An empty results array (an interrupted request) counts as not granted.
            if (grantResults.isNotEmpty() && hasAllPermissionsGranted(grantResults))
                permissionSuccess(REQUEST_CODE)
            else {
                permissionFail(REQUEST_CODE)
                // Shown after permissionFail so the subclass reacts first; the positive button
                // leads to the system settings page, where the user can grant the permission by
                // hand.
                showMissPermissionDialog()
            }
        }
    }

    //所有权限是否通过
    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        // Any single non-granted entry fails the whole request, e.g. [PERMISSION_GRANTED,
        // PERMISSION_DENIED] gives false.
        for (i in grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED)
                return false
        }
        return true
    }

    private fun showMissPermissionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.permission_prompt))
        builder.setMessage(getString(R.string.permission_help))
        // Dismissing or cancelling only closes the dialog; the failure has already been reported.
        builder.setNegativeButton(getString(R.string.permission_quit)) { dialog, which ->
            dialog.dismiss()
            dialog.cancel()
        }
        builder.setPositiveButton(getString(R.string.permission_commit)) { dialog, which -> startMobSetting() }
        builder.show()
    }

    //权限申请成功
    open fun permissionSuccess(requestCode: Int) {
        Log.d("BasePermissionActivity","获取权限成功="+requestCode)
    }

    //权限获取失败
    open fun permissionFail(requestCode: Int) {
        Log.d("BasePermissionActivity","获取权限失败="+requestCode)
        ToastUtils.show("获取权限失败="+requestCode)
    }

    //跳转到手机设置
    private fun startMobSetting() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: URI points the settings screen at this app's own details page.
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }
}
