/*
 * Runs the in-app update flow through one shared instance: it asks a server whether a newer build
 * exists, downloads the APK, checks that the file belongs to this app and opens the system
 * installer, optionally mirroring progress in a notification. Fields set by one call are read by
 * later ones, so order matters: init stores appId and the installed version for the check,
 * startDownloadApkFile fixes apkFilePath for installApk and the notification tap, and
 * createNotification must run before the notify methods, whose null-safe builder calls otherwise
 * do nothing.
 */
package com.brirafen.dynetlib.appupdate

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import com.brirafen.dynetlib.bean.request.AppUpdateBean
import com.brirafen.dynetlib.http.DyRequestApi
import com.brirafen.dynetlib.http.download.DownLoadListener
import com.brirafen.dynetlib.http.download.DownloadInterceptor
import com.brirafen.dynetlib.http.download.DownloadProgressListener
import com.brirafen.dynetlib.http.subscriber.BaseSubscriber
import com.brirafen.dynetlib.params.CreateRequest
import com.brirafen.dynetlib.params.DiyiSignUtils
import com.brirafen.dynetlib.tool.ProviderUtil

import java.io.File

/**
 * @description :APK版本管理
 */
class UpdateManager {

    private var versionName: String? = null//版本号名称 如 1.0.0
    private var versionCode: Int = 0//版本Coed
    private var apkFilePath = ""//APK文件路径 = filePath + / + packageName.apk
    private var downloadPro = 0//下载进度
    private var downUrl: String? = null//下载链接地址
    private var packageName: String? = null//APP包名

    private var mContext: Application? = null//useContext
    private var appId: String? = null//版本检测接口中AppID
    private var notificationManager: NotificationManager? = null//通知栏
    private var notifyBuilder: Notification.Builder? = null//通知注册器

    companion object {
        const val notificationID = 3988

        /**
         * Synchronized lazy creation yields one instance across threads, so every caller shares
         * the fields above.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UpdateManager()
        }
        val instance: UpdateManager
            get() = instanceLazy.value

        //获取APK存储文件路径
        fun getApkCacheDir(mContext: Context): String {
            // externalCacheDir is null when external storage is unavailable, so the internal cache
            // is used instead; either way the result ends in an update subdirectory.
            val apkCacheDir = mContext.externalCacheDir ?: mContext.cacheDir
            return File(apkCacheDir, "update").absolutePath
        }
    }

    /**
     * Returns this for chaining; before it runs, versionCode is 0, so any server version above 0
     * counts as newer.
     */
    fun init(mContext: Application, appId: String): UpdateManager {
        this.appId = appId
        packageName = mContext.packageName
        versionName = mContext.getAppVersionName()
        versionCode = mContext.getAppVersionCode()
        this.mContext = mContext
        return this
    }

    /**
     * 获取APP版本状态
     */
    fun getOnlineAppVersionStatus(url: String, listener: VersionCheckListener<AppUpdateBean>?) {
        // Nonce is a fresh random 20-character string on each call, and the map is signed before
        // being wrapped into the request body.
        val map = mapOf(
            "ReqTime" to System.currentTimeMillis().toString(),
            "AppID" to appId.toString(),
            "TerminalType" to "Android",
            "TerminalVersion" to versionName.toString(),
            "SystemType" to "1",
            "Nonce" to DiyiSignUtils.getRandomStringByLength(20)
        )
        // Keeps everything up to and including the last slash, e.g. a/b/check becomes a/b/; the
        // full URL is still passed to the service method.
        val baseUrl = url.substring(0, url.lastIndexOf("/") + 1)
        val mService = DyRequestApi.INSTANCE.create(AppVersionCheckService::class.java, baseUrl, arrayOf())
        // commitHttpRequest may return null, in which case nothing is subscribed and the listener
        // is never called.
        DyRequestApi.commitHttpRequest(
            mService.getAppVersionStatus(
                url,
                CreateRequest.createRequestBody(
                    CreateRequest.createRequest(
                        DiyiSignUtils.addSignMD5(map, "")
                    )
                )
            )
        )?.subscribe(object : BaseSubscriber<AppUpdateBean>() {
            override fun onSuccess(t: AppUpdateBean) {
                // Only a strictly newer version reaches onSuccess; an equal or older one is
                // reported to onFailed as no update.
                if (t.VersionCode > versionCode) {
                    // A newer version without a download URL is reported as a failure rather than
                    // offered to the listener.
                    if (t.DownloadUrl.isNullOrEmpty()) {
                        listener?.onFailed("apk资源地址为空");
                    } else {
                        downUrl = t.DownloadUrl
                        listener?.onSuccess(t);
                    }
                } else {
                    listener?.onFailed("已是最新版本")
                }
            }

            override fun onError(e: Throwable) {
                listener?.onFailed(e.message ?: "检测更新失败")
            }
        })
    }

    /**
     * 下载文件
     */
    fun startDownloadApkFile(url:String,filePath:String,listener: ApkDownListener?){
        // Must match the directory and file name given to commitDownloadRequest below, since
        // installing reads the APK from here; e.g. /x/update and package a.b give
        // /x/update/a.b.apk.
        apkFilePath = "$filePath/$packageName.apk"
        val baseUrl = url.substring(0, url.lastIndexOf("/") + 1)
        // The interceptor forwards bytes read and total bytes to listener.onProgress; nothing here
        // updates the notification, so callers must call notifyDownloadProgress with a percentage
        // themselves.
        val mService = DyRequestApi.INSTANCE.create(
            AppDownloadService::class.java,
            baseUrl, 60000,arrayOf(DownloadInterceptor(object : DownloadProgressListener {
                override fun update(read: Long, count: Long, done: Boolean) {
                    listener?.onProgress(read, count, done)
                }
            }))
        )
        DyRequestApi.commitDownloadRequest(
            mService.downLoadFile(url),  filePath, "$packageName.apk",object : DownLoadListener<File>() {
                override fun onDownLoadSuccess(t: File): Int {
                    listener?.onSuccess(t.absolutePath)
                    return 0
                }

                override fun onDownLoadFail(throwable: Throwable?) {
                    listener?.onFailed(throwable)
                }
            })
    }
    /**
     * 安装APK
     */
    fun installApk(mContext: Context) {
        // Does nothing, with no callback, when the file fails the package, signature or version
        // checks.
        if (!checkApkFileForml(mContext, apkFilePath)) return
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ProviderUtil.setIntentDataAndType(
            mContext,
            intent,
            "application/vnd.android.package-archive",
            File(apkFilePath),
            false
        )
        mContext.startActivity(intent)
    }

    /**
     * 通知栏点击时安装Apk
     */
    private fun getInstallPendingIntent(mContext: Context?): PendingIntent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ProviderUtil.setIntentDataAndType(
            mContext?.applicationContext,
            intent,
            "application/vnd.android.package-archive",
            File(apkFilePath),
            false
        )
        // FLAG_CANCEL_CURRENT replaces any earlier install intent with request code 0, and
        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and later.
        return PendingIntent.getActivity(
            mContext,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * 获取当前APP版本号Code
     */
    private fun Context.getAppVersionCode(): Int {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // longVersionCode is used from API 29 up; toInt keeps only its low 32 bits, dropping any
        // versionCodeMajor part.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            packageInfo.longVersionCode.toInt()
        } else {
            packageInfo.versionCode
        }
    }

    /**
     * 获取当前APP版本号Name
     */
    private fun Context.getAppVersionName(): String {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        return packageInfo.versionName
    }

    /**
     * 检测APK文件的合法性
     */
    private fun checkApkFileForml(mContext: Context, filePath: String): Boolean {
        // Returns null when the file is missing or cannot be parsed; the null package name then
        // fails the comparison below.
        val packageInfo = mContext.packageManager!!.getPackageArchiveInfo(
            filePath, PackageManager.GET_ACTIVITIES
        )
        val archivePackageName = packageInfo?.packageName
        // 安装包不是本程序做保护
        if (packageName != archivePackageName) {
            return false
        }
        if (!isSignedLikeInstalledApp(mContext, filePath)) {
            return false
        }
        // Accepts only an archive strictly newer than the installed build: installed 5 with
        // archive 5 gives false, archive 6 gives true.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            (versionCode >= (packageInfo?.longVersionCode ?: 0L)).not()
        } else {
            (versionCode >= (packageInfo?.versionCode ?: 0)).not()
        }
    }

    /**
     * 校验APK签名与当前已安装APP签名一致
     */
    @Suppress("DEPRECATION")
    private fun isSignedLikeInstalledApp(mContext: Context, filePath: String): Boolean {
        val pm = mContext.packageManager ?: return false
        // Any missing or empty signature array, including an app that is not found, counts as a
        // mismatch.
        val archiveSignatures = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES)?.signatures
        val installedSignatures = try {
            pm.getPackageInfo(mContext.packageName, PackageManager.GET_SIGNATURES).signatures
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        if (archiveSignatures.isNullOrEmpty() || installedSignatures.isNullOrEmpty()) {
            return false
        }
        // Compared as sets, so signer order does not matter but the archive must carry exactly the
        // installed app's signatures.
        return archiveSignatures.toSet() == installedSignatures.toSet()
    }

    /**
     *创建通知栏
     */
    fun createNotification(mContext: Context) {
        notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        downloadPro = 0
        notifyBuilder = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel id must match the one passed to the builder; creating an existing
            // channel again does not make a duplicate.
            val channel = NotificationChannel("update", "updateAPk", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager?.createNotificationChannel(channel)
            Notification.Builder(mContext, "update")
        } else {
            Notification.Builder(mContext)
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notifyBuilder?.setSmallIcon(com.brirafen.dynetlib.R.drawable.logo)
        } else {
            notifyBuilder?.setSmallIcon(com.brirafen.dynetlib.R.drawable.logo)
        }
        // Progress updates re-post the same notification id many times; alerting only once keeps
        // them silent after the first.
        notifyBuilder?.setOnlyAlertOnce(true)
        notifyBuilder?.setContentTitle("安装包正在下载...")?.setContentText("0%")
        notifyBuilder?.setProgress(100, 0, false)
        notifyBuilder?.setAutoCancel(true)

        notificationManager?.notify(notificationID, notifyBuilder?.build())
    }

    /**
     * 通知栏下载进度
     */
    fun notifyDownloadProgress(progress: Int) {
        // Skips repeated values and anything above 100, so calling with 42 twice posts once;
        // values below 0 are not filtered.
        if (progress == downloadPro || progress > 100) return
        downloadPro = progress
        notifyBuilder?.setContentText("$progress%")?.setProgress(100, progress, false)
        // The tap action is set only at completion, so tapping launches the installer for
        // apkFilePath and auto-cancel then removes the notification.
        if (progress == 100) {
            notifyBuilder?.setContentIntent(getInstallPendingIntent(mContext))
        }
        notificationManager?.notify(notificationID, notifyBuilder?.build())
    }

    /**
     * 通知栏下载状态
     */
    fun notifyDownloadStatus(titleName: String) {
        // An empty title keeps the current one, but the notification is still re-posted.
        if (titleName.isNotEmpty()){
            notifyBuilder?.setContentTitle(titleName)
        }
        notificationManager?.notify(notificationID, notifyBuilder?.build())
    }

}
