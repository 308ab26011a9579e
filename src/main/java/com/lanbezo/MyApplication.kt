/*
 * Keeps one process-wide application instance that screens reach through get(), and caches the
 * logged-in user. The user is stored as JSON under "user_info" through SPUtil and read back lazily
 * by getUserInfo. Every save or load also copies the token and tenant id out of it. init sets up
 * routing, screen scaling, refresh styles, the request and monitor libraries and a device service.
 * The request library reports an expired init through onInitExpired, which wipes the session.
 */
package com.lanbezo

import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.brirafen.devlib.entrance.DyControlCenter
import com.brirafen.dynetlib.http.DyRequestApi
import com.brirafen.dynetlib.http.api.IDyConnectListener
import com.brirafen.dynetlib.monitor.DyMonitor
import com.lanbezo.activity.SoundPlayUtil
import com.google.gson.Gson
import com.solbelix.libbasic.BaseApplication
import com.solbelix.libbasic.util.SPUtil
import com.solbelix.libnetwork.bean.UserInfo
import com.solbelix.libviewframe.service.DeviceControlService
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.unit.Subunits

class MyApplication : BaseApplication(), IDyConnectListener {

    companion object {
        private var instance: MyApplication? = null
        /**
         * Throws until onCreate has stored the instance.
         */
        fun get(): MyApplication {
            return instance!!
        }
    }

    //UserInfo
    private var mToken: String? = null
    private var TenantID: String? = null
    private var userInfo: UserInfo? = null

    fun getToken(): String? {
        return mToken
    }

    fun getTenantID(): String? {
        return TenantID
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun init() {
        ARouter.init(this)
        AutoSizeConfig.getInstance().unitsManager.setSupportDP(true)
                .setSupportSP(true).supportSubunits = Subunits.PT
        initRefresh()
        // Registers this class as the connection listener, so the two callbacks at the end receive
        // its events.
        DyRequestApi.INSTANCE.init(this, this)
        // getUserInfo is read here, so a session saved earlier supplies the station id and mobile;
        // with none stored, both fall back to "".
        DyMonitor.instance.startRouterService("DGJQS_Android", getUserInfo()?.stationFirst?.stationId ?: "",
            getUserInfo()?.accountMobile ?: "", packageManager.getPackageInfo(packageName, 0).versionName)
        DyRequestApi.INSTANCE
            .startMonitorInit("${getString(R.string.app_name)}_Android", "DGJQS_Android",
                getUserInfo()?.accountMobile ?: "", "https://monitor.example", false)
        DyControlCenter.init(this, false)
        DyControlCenter.init(applicationContext, BuildConfig.isAutoTest)
        SoundPlayUtil.getInstance().loadAllSoundRes(this)
        startService(Intent(this, DeviceControlService::class.java))
    }

    //全局下拉刷新样式设置
    private fun initRefresh(){
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            //全局设置
            layout.setPrimaryColorsId(R.color.colorPrimary, R.color.white) //全局设置主题颜色
            ClassicsHeader(context) //指定为经典Header
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context).setDrawableSize(20f)
        }
    }

    /**
     * info must be non-null, since its token and tenant id are read with !!.
     */
    fun saveUserInfo( info: UserInfo?) {
        val json = Gson().toJson(info)
        SPUtil.put(this, "user_info", json)
        userInfo = info
        setToken(info!!.token)
        setTenantID(userInfo!!.tenantId)
    }

    fun getUserInfo(): UserInfo? {
        // Loads from storage only while nothing is cached; an empty stored string leaves the
        // result null.
        if (userInfo == null) {
            val json = SPUtil.get(this, "user_info", "")
            if (!TextUtils.isEmpty(json)) {
                userInfo = Gson().fromJson(json, UserInfo::class.java)
                setToken(userInfo?.token)
                setTenantID(userInfo?.tenantId)
            }
        }
        return userInfo
    }

    fun cleanUserInfo() {
        // Storing "" makes later getUserInfo calls return null, while the token and tenant id read
        // back as "" rather than null.
        SPUtil.put(this, "user_info","")
       userInfo = null
        mToken = ""
        TenantID = ""
    }

    private fun setToken(token: String?){
        this.mToken = token
    }
    private fun setTenantID(tenantID: String?){
        this.TenantID = tenantID
    }

    /**
     * Left empty, so a server expiry changes no session state.
     */
    override fun onServerExpired(baseUrl: String) {
    }

    override fun onInitExpired() {
        cleanUserInfo()
    }
}
