/*
 * Serial-port settings logic: it opens the gate board and tests the scanner through the shared
 * control center, and it keeps the stored gate setup rows. The load, add and delete operations
 * each write on an IO thread, then read the whole stored list again and post it to gateLiveData on
 * the main thread. This way observers always see what is stored rather than a copy patched in
 * memory. The three operations share one disposable field, which holds only the latest
 * subscription.
 */
package com.brirafen.admin

import androidx.lifecycle.MutableLiveData
import com.brirafen.devlib.api.IGate
import com.brirafen.devlib.entrance.DyControlCenter
import com.solbelix.libbasic.util.ToastUtils
import com.solbelix.libstorage.controller.GateSetUpController
import com.solbelix.libstorage.entity.GateSetUpEntity
import com.solbelix.libviewframe.base.viewmodel.BaseViewModel
import com.solbelix.libviewframe.save.SaveDateUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 串口设置
 */
class SerialPortSetViewModel : BaseViewModel() {

    /**
     * Refetched from the control center on every openBoardDevice call, so it reflects whatever
     * gate that holds at the time.
     */
    var mGate: IGate? = null

    /**
     * Written with setValue, so openScanBoardDevice must run on the main thread.
     */
    var isOpenScannerSuccess: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * If the gate is already open, it is closed and released before reopening on the new path, so
     * switching ports does not leave the old one held. When the control center has no gate,
     * nothing is opened and null is returned.
     */
    fun openBoardDevice(comPath: String?): IGate? {
        mGate = DyControlCenter.getInstance().mGate
        if (mGate != null && mGate!!.isDeviceOpened) {
            mGate?.closeAndReleaseBoard()
            mGate?.openBoardDevice(comPath.toString())
        } else {
            mGate?.openBoardDevice(comPath!!)
        }
        return mGate
    }

    //测试扫码器串口
    fun openScanBoardDevice(serialPort: String) {
        // An empty selection stops here, before the scanner is touched.
        if (serialPort.isEmpty()) {
            ToastUtils.show("请选择扫码串口")
            return
        }
        val scanner = DyControlCenter.getInstance().mScanner
        // The baud rate is fixed at 115200. With no scanner this is null, which is not 0 and so
        // takes the failure branch.
        val openState = scanner?.openScanDevice(serialPort, 115200)
        if (openState == 0) {
            ToastUtils.show("扫码器打开成功")
            isOpenScannerSuccess.value = true
        } else {
            ToastUtils.show("扫码器打开失败")
            isOpenScannerSuccess.value = false
        }
    }


    /**
     * Created on first access and shared by all three list operations, which replace its whole
     * value each time.
     */
    val gateLiveData: MutableLiveData<List<GateSetUpEntity>> by lazy {
        MutableLiveData<List<GateSetUpEntity>>()
    }
    private var disposable: Disposable? = null
    fun getGateSetting() {
        disposable = Observable.create(ObservableOnSubscribe<List<GateSetUpEntity>> { emitter ->
            var list: MutableList<GateSetUpEntity>? =
                GateSetUpController.getList("")?.toMutableList()
            // With no stored rows, one default entry is inserted and returned as stored.
            // Its door direction and serial ports come from the saved settings.
            if (list == null || list.isEmpty()) {
                val entity = GateSetUpEntity()
                entity.isOpenOutside = SaveDateUtils.getGateDoorOpenDirection()
                entity.type = 0
                entity.stationId = ""
                entity.name = "进门闸机"
                entity.gateSerialPort = SaveDateUtils.getGateSerialPort()
                entity.scanSerialPort = SaveDateUtils.getScanSerialPort()
                GateSetUpController.insert(entity)
                // Read again so the row carries the id it was stored under, which later updates use.
                list = GateSetUpController.getList("")?.toMutableList()
            }

            // A null read becomes an empty list, so observers never receive null.
            emitter.onNext(list ?: ArrayList<GateSetUpEntity>())
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<GateSetUpEntity>> { list ->
                gateLiveData.setValue(
                    list
                )
            })
    }

    fun addGate() {
        disposable = Observable.create(ObservableOnSubscribe<List<GateSetUpEntity>> { emitter ->
            var list: MutableList<GateSetUpEntity>? =
                GateSetUpController.getList("")?.toMutableList()
            // A new row is inserted only when the read succeeded; if it returned null, nothing is
            // inserted and an empty list is emitted.
            if (list != null) {
                val entity = GateSetUpEntity()
                // The new gate copies the first row's door direction, or the saved setting when no
                // row is left.
                entity.isOpenOutside = list.firstOrNull()?.isOpenOutside ?: SaveDateUtils.getGateDoorOpenDirection()
                entity.type = 0
                entity.stationId = ""
                // The suffix counts the rows before the insert; with two stored rows the new gate
                // gets suffix 3.
                entity.name = "进门闸机" + (list.size + 1)
                GateSetUpController.insert(entity)
                // Read again so the new row carries its stored id, which deleteGate needs later.
                list = GateSetUpController.getList("")?.toMutableList()
            }
            emitter.onNext(list ?: ArrayList<GateSetUpEntity>())
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<GateSetUpEntity>> { list ->
                gateLiveData.setValue(
                    list
                )
            })
    }

    fun deleteGate(gateSetUpVo: GateSetUpEntity) {
        disposable = Observable.create(ObservableOnSubscribe<List<GateSetUpEntity>> { emitter ->
            GateSetUpController.delete(gateSetUpVo.id)
            val list: MutableList<GateSetUpEntity>? =
                GateSetUpController.getList("")?.toMutableList()
            emitter.onNext(list ?: ArrayList<GateSetUpEntity>())
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<GateSetUpEntity>> { list ->
                gateLiveData.setValue(
                    list
                )
            })
    }

}
