/*
 * Carries an app update decision as a mutable data class; only UpdateMode and VersionCode are
 * non-nullable.
 */
package com.brirafen.dynetlib.bean.request

data class AppUpdateBean(
        var UpdateMode: Int,  //0:不升级,1:可选升级,2:强制升级
        var Version: String?, //最低版本
        var UpdateUrl: String?,
        var UpdateDetail: String?,  //升级详细说明
        var UpdateTime: String?,     //升级时间 UTC时间
        var DownloadUrl: String?,    //下载URL
        var VersionCode: Int,
)
