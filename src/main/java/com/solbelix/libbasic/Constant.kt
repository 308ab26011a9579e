/*
 * Storage paths under an AutoStation folder on external storage; the resource and APK-download
 * directories derive from it.
 */
package com.solbelix.libbasic

import android.os.Environment

object Constant {

    val ProjectRootPath =
        Environment.getExternalStorageDirectory().path + "/AutoStation" //根目录
    val SYSTEM_NEW_RESOURCE_PATH = ProjectRootPath + "/resource"
    //apk下载目录
    val downApkPath = "$ProjectRootPath/apkfile"
}
