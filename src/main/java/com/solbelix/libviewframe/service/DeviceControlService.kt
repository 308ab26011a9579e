/*
 * Runs as a board service that drives the scanner and the gate board, both obtained from
 * DyControlCenter. onCreate initializes the control center. Each start command then reopens both
 * devices on background coroutines, using the serial ports saved through SaveDateUtils. Scans
 * arrive through the IScanListener callback and are posted on EventBus as ScanEvent, while the
 * other overrides return fixed values or the device serial number to the base service.
 */
package com.solbelix.libviewframe.service

import android.content.Intent

import com.brirafen.devlib.api.IGate
import com.brirafen.devlib.api.IScanListener
import com.brirafen.devlib.board.serivce.BaseBoardService
import com.brirafen.devlib.entrance.DyControlCenter
import com.brirafen.dynetlib.monitor.DyMonitor
import com.solbelix.libbasic.BaseApplication
import com.solbelix.libviewframe.BuildConfig
import com.solbelix.libviewframe.ScanEvent
import com.solbelix.libviewframe.save.SaveDateUtils
import com.youth.banner.util.LogUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class DeviceControlService : BaseBoardService(), IScanListener {
    private val scannerTag :String = "ScannerTag"

    override fun onCreate() {
        super.onCreate()
        // Must run before onStartCommand, because both device helpers read their devices from
        // DyControlCenter.getInstance().
        DyControlCenter.init(this, BuildConfig.isAutoTest)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every start command, so each startService call reopens both devices.
        openOrCloseScanDevice(true)
        initGateBoardDevice()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun alarmLog(operateCode: String, modelName: String, description: String) {
        LogUtils.d("description::$description\nmodelName==$modelName")
    }

    override fun deskSelfCheckResult(deskNo: Int, boxAdressNos: MutableList<Int>) {
        LogUtils.d("副柜检查结果::副柜号" + deskNo + "\n格口号==" + boxAdressNos)
    }

    override fun getBoardMonitorFlag(): Boolean {
        return false
    }

    override fun getBoardNum(): Int {
        return 30
    }

    override fun getBoardNum2(): Int {
        return 30
    }

    override fun getDeviceSn(): String {
        return BaseApplication.getInstance().deviceSn
    }

    override fun onAliveResListener(msg: String) {

    }

    override fun getLightControl(): String {
        return "all"
    }

    /**
     * 上报APP监控事件
     * @param name String 事件名称
     * @param startTime Long 开始时间时间戳
     * @param endTime Long 结束时间时间戳
     * @param isError Int 是否出错
     * @param errorMsg String 错误信息
     */
    override fun uploadAppMonitorEvent(name: String, startTime: Long, endTime: Long, isError: Int, errorMsg: String) {
        DyMonitor.instance.createAppMonitorEvent(name, startTime, endTime, isError, errorMsg)
    }

    override fun getMainBoard(): String {
        return ""
    }

    override fun getMainBoard2(): String {
        return ""
    }

    override fun getMainBoard3(): String {
        return ""
    }

    override fun getMainBoardBaudRate(): Int {
        return 19600
    }

    private fun openOrCloseScanDevice(isOpen: Boolean){
        if(isOpen){
            openScanner()
        } else {
            DyControlCenter.getInstance().mScanner?.closeAndReleaseScan()
        }
    }

    private fun openScanner(){
        // The port is opened off the main thread, so onStartCommand returns before the scanner is
        // ready.
        GlobalScope.launch(Dispatchers.Default) {
            val serialPort = SaveDateUtils.getScanSerialPort()
            // An empty saved port means no scanner is configured, and the scanner is left as it
            // is.
            if(serialPort.isNotEmpty()){
                // Drops any listener registered under scannerTag by an earlier start before the
                // device is reopened.
                DyControlCenter.getInstance().mScanner?.unRegisterReceiver(scannerTag)
                val openState= DyControlCenter.getInstance().mScanner?.openScanDevice(serialPort, 115200)
                // Only a result of 0 registers this service as the listener; a null mScanner or
                // any other code leaves scans unreported.
                if(openState ==0 ){
                    DyControlCenter.getInstance().mScanner?.registerReceiver(scannerTag, this@DeviceControlService, 0L)
                }
            }
        }
    }

    /**
     * 扫码信息回调
     */
    override fun onScanResultCallback(data: String) {
        // Every "$" is removed from the raw scan before posting, e.g. "ABC$" becomes "ABC".
        EventBus.getDefault().post(ScanEvent(data.replace("$","")))
    }


    private fun initGateBoardDevice() {
        GlobalScope.launch(Dispatchers.Default) {
            val serialPort = SaveDateUtils.getGateSerialPort()
            if(serialPort.isNotEmpty()){
                val mGate: IGate?  = DyControlCenter.getInstance().mGate
                // 已打开的闸机板先关闭再重新打开
                if(mGate?.isDeviceOpened == true){
                    mGate.closeAndReleaseBoard()
                    // Reopens on the port saved now, so a changed gate port takes effect on the
                    // next start command.
                    mGate.openBoardDevice(serialPort)
                } else {
                    // If mGate is null, the call is skipped and no gate is opened.
                    mGate?.openBoardDevice(serialPort)
                }
            }
        }
    }

}
