/*
 * Lists the configured gates and lets an operator add a gate, delete one, and assign serial ports
 * to each gate's gate board and scanner. The view model loads settings into gateLiveData, and each
 * emission replaces the rows and posts a DeviceMonitorEvent. A port picked in
 * SelectSerialPortDialog is written into the entity, saved through GateSetUpController, and
 * redrawn in its row, after which the matching debug screen is offered.
 */
package com.brirafen.admin.serialPort

import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.brirafen.admin.R
import com.brirafen.admin.SerialPortSetViewModel
import com.brirafen.admin.databinding.AdminActivitySeralPortSetBinding
import com.brirafen.devlib.entrance.DyControlCenter
import com.solbelix.libstorage.controller.GateSetUpController
import com.solbelix.libstorage.entity.GateSetUpEntity
import com.solbelix.libviewframe.base.BaseDataBindVMActivity
import com.solbelix.res.event.DeviceMonitorEvent
import org.greenrobot.eventbus.EventBus

class SerialPortSetActivity :
    BaseDataBindVMActivity<SerialPortSetViewModel, AdminActivitySeralPortSetBinding>(),
    View.OnClickListener,
    GateSetUpAdapter.OnOperationListener {
    private lateinit var serialPortDialog: SelectSerialPortDialog
    private var comAdapter: ArrayAdapter<String>? = null
    private var devPaths: Array<String>? = null
    /**
     * This list is handed to the adapter when the adapter is built. The port handlers write
     * entities back by adapter position, so indexes here must match the rows shown.
     */
    val gateData = ArrayList<GateSetUpEntity>()
    /**
     * Lazy, so the adapter is built on first use in initView, after the activity exists. The same
     * instance then serves every later row refresh.
     */
    private val gateAdapter by lazy {
        GateSetUpAdapter(this, gateData)
    }

    override fun getCustomTitle(): String {
        return getString(R.string.serialPortSelect)
    }

    override fun getLayoutResId(): Int? = R.layout.admin_activity_seral_port_set

    override fun initView() {
        liveDataResult()
        mBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        mBinding.recyclerView.adapter = gateAdapter
        mBinding.btnAdd.setOnClickListener(this)
        // Requests the settings before the observer below is attached. After that, the observer
        // handles every gateLiveData emission.
        mViewModel.getGateSetting()
        mViewModel.gateLiveData.observe(this) {
            // The shared list is cleared before addAll, so an emission replaces the rows instead
            // of appending to them.
            gateData.clear()
            gateAdapter.addAll(it)
            EventBus.getDefault().post(DeviceMonitorEvent())
        }
        gateAdapter.setOnOperationListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.openScanBoardCom -> {
            }

            R.id.openRollingBrakeBoardCom -> {
            }

            R.id.btnAdd -> {
                AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("确定要添加闸机吗？")
                    .setNegativeButton(
                        "取消"
                    ) { dialog, _ -> dialog.dismiss() }
                    .setPositiveButton("确定") { dialog, which ->
                        dialog.dismiss()
                        // Only the view model is asked to add a gate. No row is inserted here, so
                        // the new gate appears when gateLiveData next emits.
                        mViewModel.addGate()
                    }.create().show()
            }
        }
    }

    /**
     * isGate picks the gate or scanner debug route; both get the same entity and list position.
     */
    fun doDebug(isGate: Boolean, position: Int, data: GateSetUpEntity) {
        val msg = if (isGate) {
            "立即去调试闸机吗？"
        } else {
            "立即去调试扫码器吗?"
        }
        AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage(msg)
            .setNegativeButton(
                "取消"
            ) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton("确定") { dialog, which ->
                dialog.dismiss()
                // Both routes put the entity as a Serializable under "gateSetUpEntity" and the
                // index under "position". The debug screens must read those keys.
                if (isGate) {
                    ARouter.getInstance()
                        .build("/admin/GateDebugActivity")
                        .withSerializable("gateSetUpEntity", data)
                        .withInt("position", position)
                        .navigation()
                } else {
                    ARouter.getInstance()
                        .build("/admin/ScannerDebugActivity")
                        .withSerializable("gateSetUpEntity", data)
                        .withInt("position", position)
                        .navigation()
                }
            }.create().show()
    }

    override fun onDelete(position: Int, data: GateSetUpEntity) {
        AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("确认要删除该闸机吗？\n删除后将无法开门")
            .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            .setPositiveButton("确定") { dialog, which ->
                dialog.dismiss()
                // The position is ignored and gateData is not touched here. The row goes away only
                // when the observer receives new data.
                mViewModel.deleteGate(data)
            }.create().show()
    }

    override fun onOpenDoorDirection(position: Int, data: GateSetUpEntity) {

    }

    override fun onClickGateSerialPort(position: Int, data: GateSetUpEntity) {
        val deviceDriverComList = DyControlCenter.getInstance().getDeviceDriverComList()
        // A new dialog is built on every click and stored before show is called, so the lateinit
        // field is always set when show runs.
        serialPortDialog = SelectSerialPortDialog(
            this, deviceDriverComList.toMutableList(),
            selectFinish = {
                data.gateSerialPort = it
                gateData[position] = data
                GateSetUpController.update(data)
                gateAdapter.notifyItemChanged(position)
                EventBus.getDefault().post(DeviceMonitorEvent())
                doDebug(true, position, data)

            },
            {

            })
        serialPortDialog.show(data.gateSerialPort ?: "")
    }

    override fun onClickScanSerialPort(position: Int, data: GateSetUpEntity) {
        val deviceDriverComList = DyControlCenter.getInstance().getDeviceDriverComList()
        serialPortDialog = SelectSerialPortDialog(
            this, deviceDriverComList.toMutableList(),
            selectFinish = {
                data.scanSerialPort = it
                gateData[position] = data
                GateSetUpController.update(data)
                gateAdapter.notifyItemChanged(position)
                EventBus.getDefault().post(DeviceMonitorEvent())
                doDebug(false, position, data)
            },
            {

            })
        serialPortDialog.show(data.scanSerialPort ?: "")
    }


    private fun liveDataResult() {
    }

}
