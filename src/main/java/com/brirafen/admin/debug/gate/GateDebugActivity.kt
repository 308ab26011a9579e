/*
 * Debug screen for one gate: the intent supplies a setup entity and a position, and the position
 * picks the gate from the control center's gate list. The screen registers itself to receive that
 * gate's auto-upload messages. Open and close clicks run on a fresh thread, and their result codes
 * become toast text. The orientation button flips the open direction, saves it and broadcasts it,
 * and the next open click uses the new value. initView must run before any click, because it sets
 * mGate and the starting orientation.
 */
package com.brirafen.admin.debug.gate

import android.view.View
import android.widget.Toast
import com.brirafen.admin.R
import com.brirafen.admin.SerialPortSetViewModel
import com.brirafen.admin.databinding.AdminActivityGateDebugBinding
import com.brirafen.devlib.api.IGate
import com.brirafen.devlib.api.IGateAutoUploadMessageListener
import com.brirafen.devlib.entrance.DyControlCenter
import com.brirafen.devlib.gate.GateMessageEnum
import com.solbelix.libstorage.entity.GateSetUpEntity
import com.solbelix.libviewframe.base.BaseDataBindVMActivity
import com.solbelix.libviewframe.save.SaveDateUtils
import com.solbelix.res.event.OpenChangeEvent
import org.greenrobot.eventbus.EventBus

/**
 * 闸机调试
 */
class GateDebugActivity : BaseDataBindVMActivity<SerialPortSetViewModel, AdminActivityGateDebugBinding>(),
        IGateAutoUploadMessageListener, View.OnClickListener {
    private var mGate: IGate? = null
    private lateinit var gateSetUpEntity: GateSetUpEntity
    private var position = 0

    override fun getCustomTitle(): CharSequence? {
        return "闸机调试"
    }

    override fun getLayoutResId(): Int? =
        R.layout.admin_activity_gate_debug

    override fun initView() {
        gateSetUpEntity = intent.getSerializableExtra("gateSetUpEntity") as GateSetUpEntity
        // Defaults to 0, the first gate, when the extra is absent.
        position = intent.getIntExtra("position", 0)
        mBinding.btnOpenDoor.setOnClickListener(this)
        mBinding.btnCloseDoor.setOnClickListener(this)
        mBinding.btnOpenOrientation.setOnClickListener(this)
        // The intent position is used directly as the index into the control center's gate list.
        mGate = DyControlCenter.getInstance().mGates!![position]
        mGate?.setGateAutoUploadMessageListener(this)
        // The starting direction comes from the saved global setting, not from the entity's
        // isOpenOutside.
        openDoorOrientation = SaveDateUtils.getGateDoorOpenDirection()
        showDoorOrientationUI()
    }

    //电机号：电机的路数，这里电机控制板接的是第一路
    private val devDesk = 1
    private fun exeCmd(function: () -> Unit) {
        // Each command gets its own thread, which keeps serial I/O off the UI thread. Two quick
        // clicks can therefore run at the same time in any order.
        Thread { function.invoke() }.start()
    }

    //开门方向
    private var openDoorOrientation = false

    private fun showMessage(message: String) {
        // Posts to the UI thread, so it can be called from command threads and from the listener.
        runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
    }

    private fun getResultMessage(result: String?): String {
        // Result codes "0" and "1" count as success and "-1" as no response. Anything else,
        // including null when mGate is null, reads as "port not open".
        return when (result) {
            "0", "1" -> {
                "操作成功"
            }
            "-1" -> {
                "无响应"
            }
            else -> {
                "串口未打开"
            }
        }
    }

    /**
     * 闸机主动上传数据
     */
    override fun onGateAutoUploadMessage(type: String, message: String) {
        // All handling is posted to the UI thread before the message is built.
        runOnUiThread {
            //left_pass:左通道进出
            //right_pass:右通道进出
            //left_pass_out_time:左通道进出超时
            //right_pass_out_time:右通道进出超时
            //left_passing_out_time:左通道正在穿超时
            //right_passing__out_time:右通道正在穿超时
            //left_retrograde:左闸门逆行
            //right_retrograde:右闸门逆行
            //left_trailing:左闸门尾随
            //right_trailing:右闸门尾随
            //illegal_pass:非法穿门
            val direction = if (type == GateMessageEnum.LEFT_PASS.type || type == GateMessageEnum.RIGHT_PASS.type) {
                // In each left/right pair, the right-channel type reads as entering (进门) and the
                // left-channel type as leaving (出门).
                if (type == GateMessageEnum.RIGHT_PASS.type) "进门" else "出门"
            } else if (type == GateMessageEnum.LEFT_PASS_OUT_TIME.type || type == GateMessageEnum.RIGHT_PASS_OUT_TIME.type) {
                if (type == GateMessageEnum.RIGHT_PASS_OUT_TIME.type) "进门" else "出门"
            } else if (type == GateMessageEnum.LEFT_PASSING_OUT_TIME.type || type == GateMessageEnum.RIGHT_PASSING__OUT_TIME.type) {
                if (type == GateMessageEnum.RIGHT_PASSING__OUT_TIME.type) "进门" else "出门"
            } else if (type == GateMessageEnum.LEFT_RETROGRADE.type || type == GateMessageEnum.RIGHT_RETROGRADE.type) {
                if (type == GateMessageEnum.RIGHT_RETROGRADE.type) "进门" else "出门"
            } else if (type == GateMessageEnum.LEFT_TRAILING.type || type == GateMessageEnum.RIGHT_TRAILING.type) {
                if (type == GateMessageEnum.RIGHT_TRAILING.type) "进门" else "出门"
            } else if (type == GateMessageEnum.ILLEGAL_PASS.type) {
                ""
            } else {
                ""
            }
            // Illegal pass and unknown types get an empty direction, so a message m shows as
            // "type,-m". RIGHT_PASS with m shows as "<type>,进门-m".
            showMessage("$type,$direction-$message")
        }
    }

    /**
     * 按钮事件
     */
    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.btnOpenDoor -> {//开门
                exeCmd {
                    // Passes motor channel 1 and the direction as it stands when the thread runs.
                    val result = mGate?.openDoor(devDesk, openDoorOrientation, false)
                    showMessage("进门:${getResultMessage(result)}")
                }
            }

            R.id.btnCloseDoor -> { //关门
                exeCmd {
                    val result = mGate?.closeDoor(devDesk, false)
                    showMessage("关门:${getResultMessage(result)}")
                }
            }

            R.id.btnOpenOrientation -> {//设置开门方向
                // The flipped value updates the label, is persisted and is broadcast, and the next
                // open click uses it.
                openDoorOrientation = !openDoorOrientation
                showDoorOrientationUI()
                //保存开门方向
                SaveDateUtils.setGateDoorOpenDirection(openDoorOrientation)
                //通过EventBus传值
                EventBus.getDefault().post(OpenChangeEvent(openDoorOrientation))
            }
        }
    }

    private fun showDoorOrientationUI() {
        // true shows 向前 (forward) and false shows 向后 (backward).
        mBinding.tvOpenOrientation.text = "当前开门方向：${if (openDoorOrientation) "向前" else "向后"}"
    }
}
