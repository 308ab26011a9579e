/*
 * Runs a gate-access screen. startMonitor reads the gate setups on an IO thread and opens each
 * board and scanner over serial. Back on the main thread it registers one listener per scanner,
 * and each scan goes to getPhoneByPersonCode with the gate at the same index. getPhoneByPersonCode
 * looks the code up, opens the door when a valid mobile comes back, posts to openDoorLiveData,
 * plays a sound and records the opening, with isWorking blocking overlapping lookups. refreshToken
 * re-logs in now and then hourly, and onCleared disposes both streams and releases every device.
 */
package com.lanbezo.activity.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.brirafen.devlib.api.IGate
import com.brirafen.devlib.api.IScanListener
import com.brirafen.devlib.entrance.DyControlCenter
import com.lanbezo.MyApplication
import com.lanbezo.R
import com.lanbezo.activity.SoundPlayUtil
import com.lanbezo.activity.login.LoginViewModel
import com.lanbezo.activity.repository.CommonRepository
import com.solbelix.libbasic.util.SPUtil
import com.solbelix.libstorage.controller.GateSetUpController
import com.solbelix.libstorage.entity.GateSetUpEntity
import com.solbelix.libviewframe.base.viewmodel.BaseViewModel
import com.solbelix.libviewframe.save.SaveDateUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeViewModel : BaseViewModel() {

    private val repository by lazy { CommonRepository() }
    private val loginViewModel by lazy { LoginViewModel() }
    private var disposable: Disposable? = null
    private var tokenDisposable: Disposable? = null
    /**
     * Evaluated once when the view model is built and passed as the direction argument of every
     * openDoor call.
     */
    var isOutside = SaveDateUtils.getGateDoorOpenDirection()//true：绿色出门 false：红色入门
    /**
     * Only ever posted true, after a successful openDoor; failures are reported by toast instead.
     */
    val openDoorLiveData by lazy { MutableLiveData<Boolean>() }//true: 开门成功

    /**
     * Prints each item on a Default-dispatcher coroutine, one second apart; after each delay the
     * coroutine may resume on a different worker thread.
     */
    fun test() {
        val arrayListOf = arrayListOf(
            "1",
            "2",
            "3",
        )

        viewModelScope.launch(Dispatchers.Default) {
            println("viewModelScope：start${Thread.currentThread().name}")
            for (i in arrayListOf) {
                println("viewModelScope：$i ${Thread.currentThread().name}")
                delay(1000)
                println("viewModelScope：挂起了 ${Thread.currentThread().name}")
            }
            println("viewModelScope：end ${Thread.currentThread().name}")
        }


    }

    /**
     * Busy flag for getPhoneByPersonCode, set before the request starts and cleared on every
     * result branch and in the failure callback.
     */
    private var isWorking = false

    /**
     * The default gate is read from DyControlCenter at call time; scanner callbacks pass their own
     * gate instead.
     */
    fun getPhoneByPersonCode(
        code: String,
        gate: IGate? = DyControlCenter.getInstance().mGate,
    ) {
        // An empty code returns before the flag is touched, so it shows no toast and blocks
        // nothing.
        if (code.isEmpty()) return
        // A scan arriving while a lookup is in flight is dropped with a toast, not queued.
        if (isWorking) {
            sendShowToast("请稍后再试，正在查询专属码信息中")
            return
        }
        isWorking = true
        launch(
            {
                val phoneByPersonCode: HashMap<String, String?> =
                    repository.getPhoneByPersonCode(code)
                if (phoneByPersonCode.containsKey("ExclusiveCodeMobile")) {
                    val exclusiveCodeMobile = phoneByPersonCode["ExclusiveCodeMobile"]
                    // The value must be non-null and exactly 11 characters; a 10-character value
                    // falls through to the "not found" toast.
                    if (exclusiveCodeMobile != null && exclusiveCodeMobile.length == 11) {
                        // 开门吧
                        val openRet =
                            gate?.openDoor(1, isOutside, false)
                        // No gate, "-1" (no valid reply) and "-3" (port not open) are failures; any
                        // other return value counts as the door being opened.
                        if (openRet != null && openRet != "-1" && openRet != "-3") {
                            openDoorLiveData.postValue(true)
                            playSound()
                            sendShowToast("请进门")
                            //记录开门记录
                            addOpenDoorRecord(
                                code,
                                phoneByPersonCode["ExclusiveCodeMobile"] ?: ""
                            )
                        } else {
                            sendShowToast("开门失败:$openRet")
                        }
                        // Cleared only after the open attempt and its toast, so a second scan
                        // during openDoor is still rejected.
                        isWorking = false
                    } else {
                        isWorking = false
                        sendShowToast("未查询到该专属码")
                    }
                } else {//没有查到有效号码
                    isWorking = false
                    sendShowToast("未查询到该专属码")
                }
            },
            { _, msg ->
                sendShowToast(msg)
                // Without this, one failed request would leave isWorking true and reject every
                // later scan.
                isWorking = false
            },
            isShow = false
        )

    }

    /**
     * 播放提示音
     */
    private fun playSound() {
        SoundPlayUtil.getInstance().playBySourceId(R.raw.open_door)
    }

    /**
     * 记录开门记录
     */
    private fun addOpenDoorRecord(exCode: String, phoneNumber: String) {
        // Fire-and-forget: the empty failure callback drops errors, so a failed record never
        // changes the door result.
        launch({
            repository.addOpenDoorRecord(exCode, phoneNumber)
        }, { _, _ -> }, isShow = false)
    }


    /**
     * 刷新用户token
     */
    fun refreshToken() {
        // Disposing the earlier timer keeps a single hourly loop alive when refreshToken is called
        // again.
        tokenDisposable?.dispose()
        doRefreshToken()

        // interval first fires after 3600 seconds, which is why doRefreshToken is called once
        // directly above.
        Observable.interval(60 * 60, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // The handle is taken here because subscribe with an Observer returns nothing
                    // to store.
                    tokenDisposable = d
                }

                override fun onNext(t: Long) {
                    doRefreshToken()
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })

    }

    private fun doRefreshToken() {
        // Account and password come from shared preferences and default to empty strings when
        // absent.
        loginViewModel.login(
            SPUtil.get(MyApplication.get(), "USER_ACCOUNT", ""),
            SPUtil.get(MyApplication.get(), "USER_PASS", ""),
            false
        )
    }

    fun startMonitor() {
        // Unregisters listeners and releases the devices of any earlier start before reopening
        // them.
        onStopMonitor()
        disposable = Observable.create { emitter: ObservableEmitter<List<GateSetUpEntity>> ->
            // 查询数据库
            val gateSetUpList =
                GateSetUpController.getList("")
            // With no rows nothing is emitted, so no scan listeners are registered.
            if (gateSetUpList == null || gateSetUpList.isEmpty()) {
                return@create
            }
            // 设置主控校应板的个数
            DyControlCenter.getInstance().setScannerControls(gateSetUpList.size - 1)
            DyControlCenter.getInstance().setGateControls(gateSetUpList.size - 1)
            // Row j is paired with gate j and scanner j; a null device list skips that open
            // through the safe call.
            for (j in gateSetUpList.indices) {
                // 打开主控板
                DyControlCenter.getInstance().mGates?.get(j)
                    ?.openBoardDevice(gateSetUpList[j].gateSerialPort)
                // 打开扫描器
                DyControlCenter.getInstance().mScanners?.get(j)
                    ?.openScanDevice(
                        gateSetUpList[j].scanSerialPort,
                        115200
                    )
            }
            // Emitted once as a readiness signal; the consumer ignores the list and reads
            // mScanners directly.
            emitter.onNext(gateSetUpList)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<List<GateSetUpEntity?>?> {
                override fun accept(gateSetUpEntities: List<GateSetUpEntity?>?) {
                    // If there are no scanners, nothing is registered.
                    val mScanners = DyControlCenter.getInstance().mScanners ?: return
                    for (j in mScanners.indices) {
                        // The key interpolates the whole scanner list into the string;
                        // onStopMonitor unregisters with the same expression, so both must stay
                        // identical.
                        mScanners[j]
                            .registerReceiver("scanner$mScanners", object :
                                IScanListener {
                                override fun onScanResultCallback(result: String) {
                                    // Removes every "$" character, so "$AB12$" becomes "AB12".
                                    val exCode = result.replace("\$", "")
                                    // Uses the gate at this scanner's index, so each scanner opens
                                    // its own door.
                                    getPhoneByPersonCode(
                                        exCode,
                                        DyControlCenter.getInstance().mGates!!.get(j)
                                    )
                                }
                            }, 0)
                    }
                }
            })
    }

    fun onStopMonitor() {
        // Any exception ends the release loops and is only printed.
        try {
            val mScanners = DyControlCenter.getInstance().mScanners
            if (mScanners != null) {
                for (scanner in mScanners) {
                    scanner.unRegisterReceiver("scanner$mScanners")
                    scanner.closeAndReleaseScan()
                }
            }
            val mGates = DyControlCenter.getInstance().mGates
            if (mGates != null) {
                for (gate in mGates) {
                    gate.closeAndReleaseBoard()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Both subscriptions are disposed before the devices are released.
        disposable?.dispose()
        tokenDisposable?.dispose()
        onStopMonitor()
    }
}
