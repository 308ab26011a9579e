/*
 * Fragment version of the permission base. requestPermission checks the permissions against the
 * application context, reports success immediately when all are granted, and otherwise asks the
 * system for the missing ones through the fragment. onRequestPermissionsResult then matches the
 * stored request code and calls either permissionSuccess, or permissionFailed followed by a
 * settings dialog. The stored code is private to this class and shared across its instances, so
 * only the answer to the latest request is handled.
 */
package com.solbelix.libviewframe.base.permission

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.solbelix.libbasic.BaseApplication
import com.solbelix.libviewframe.R

/**
 * ClassName: BasePermissionFragment
 * Description: 权限适配fragment基类
 */
open class BasePermissionFragment : Fragment() {

    companion object {
        /**
         * A single value shared by every instance of this fragment class, replaced on each
         * requestPermission call.
         */
        private var PERMISSION_REQUEST_CODE: Int = 153
    }

    //检查权限列表
    private fun checkPermission(permissions: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)//安卓6.0才支持动态权限
            return true
        permissions.forEach {
            if (isPermissionDenied(it))
                return false
        }
        return true
    }

    private fun isPermissionDenied(permission: String): Boolean {
        // Checks against the application context rather than the fragment's, so the result does
        // not depend on which activity hosts the fragment.
        return ContextCompat.checkSelfPermission(
            BaseApplication.instance,
            permission
        ) != PackageManager.PERMISSION_GRANTED
    }

    //得到权限失败列表
    private fun getDeniedPermissions(permissions: Array<String>): MutableList<String> {
        val deniedPermissions = mutableListOf<String>()
        permissions.forEach {
            // Because || short-circuits, the rationale query only runs for permissions that are
            // already granted, and it requires the fragment to be attached to a context.
            if (isPermissionDenied(it) || context?.let { _ -> shouldShowRequestPermissionRationale(it) }!!) {
                deniedPermissions.add(it)
            }
        }
        return deniedPermissions
    }

    //请求权限
    fun requestPermission(permissions: Array<String>, requestCode: Int) {
        PERMISSION_REQUEST_CODE = requestCode
        if (checkPermission(permissions))
            // Reported synchronously, before requestPermission returns, when nothing needs asking.
            permissionSuccess(requestCode)
        else {
            val deniedPermissions = getDeniedPermissions(permissions)
            // Uses the fragment's own request so the answer is delivered to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(deniedPermissions.toTypedArray(), PERMISSION_REQUEST_CODE)
        }
    }

    //请求权限重写
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // As in the activity, results for other request codes are ignored here, and an empty
        // results array (an interrupted request) counts as not granted.
        if (PERMISSION_REQUEST_CODE == requestCode) {
            if (grantResults.isNotEmpty() && hasAllPermissionsGranted(grantResults)){
                permissionSuccess(requestCode)
                // Returning here keeps the failure path below from running after a success.
                return;
            }
            permissionFailed(requestCode)
            showPermissionDialog()
        }
    }

    //所有权限是否通过
    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (i in grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED)
                return false
        }
        return true
    }

    private fun showPermissionDialog() {
        // requireContext means the fragment must still be attached when the failure result
        // arrives.
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(getString(R.string.permission_prompt))
        builder.setMessage(getString(R.string.permission_help))
        builder.setNegativeButton(getString(R.string.permission_quit)) { dialog, which ->
            dialog.dismiss()
            dialog.cancel()
        }
        // Unlike the activity version, this also closes the dialog after opening settings.
        builder.setPositiveButton(getString(R.string.permission_commit)) { dialog, which ->
            startMobSetting()
            dialog.dismiss()
            dialog.cancel()
        }
        builder.show()
    }

    //权限申请成功
    open fun permissionSuccess(requestCode: Int) {
        Log.d("BasePermissionFragment", "获取权限成功=$requestCode")
    }

    //权限获取失败
    open fun permissionFailed(requestCode: Int) {
        // Only logs; unlike the activity version it shows no toast, so subclasses that want user
        // feedback must provide it.
        Log.d("BasePermissionFragment", "获取权限失败=$requestCode")
    }

    //跳转到手机设置
    private fun startMobSetting() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Builds the package: URI from the application's package name, which opens this app's
        // details page.
        intent.data = Uri.parse("package:${BaseApplication.instance.packageName}")
        startActivity(intent)
    }
}
