/*
 * Binds each gate setup entry to a row showing its name, its gate and scan serial ports and the
 * default door opening direction. Taps on those fields and on the delete icon go to one
 * OnOperationListener, with the row position and the entry. The adapter only reports taps;
 * changing the data is left to the listener.
 */
package com.brirafen.admin.serialPort

import android.app.Activity
import android.content.Context
import android.view.View
import com.brirafen.admin.R
import com.brirafen.dybasiclib.adapter.BaseRecycleAdapter
import com.brirafen.dybasiclib.adapter.BaseViewHolder
import com.solbelix.libstorage.entity.GateSetUpEntity
import com.solbelix.libviewframe.save.SaveDateUtils

class GateSetUpAdapter(var activity: Activity, mDatas: List<GateSetUpEntity?>?, mLayoutId: Int = R.layout.admin_item_seral_port_set) :
        BaseRecycleAdapter<GateSetUpEntity>(activity, mDatas, mLayoutId)
{

    /**
     * Read once, on the first bind, and shared by every row. A direction saved after that shows
     * only in a new adapter.
     */
    private val isOpenOutside by lazy { SaveDateUtils.getGateDoorOpenDirection() }

    /**
     * Null until set, and while it is null, taps do nothing.
     */
    private var onOperationListener:OnOperationListener? = null
    fun setOnOperationListener(listener: OnOperationListener){
        this.onOperationListener = listener
    }

    override fun convert(mContext: Context?, holder: BaseViewHolder?, t: GateSetUpEntity?, position: Int) {
        holder?.setText(R.id.tvName, "${t!!.name?:""}")
        holder?.setText(R.id.tvGateSerialPort,"当前闸机通信串口:${t!!.gateSerialPort?:""}")
        // The first entry gets no delete icon, so it cannot be deleted from its row.
        holder?.setVisible(R.id.ivDelete, position > 0)
        holder?.setText(R.id.tvScanSerialPort,"当前扫描通信串口:${t!!.scanSerialPort?:""}")
        holder?.setText(R.id.tvDoorOpenDirection, "当前默认开门方向:${if (isOpenOutside)  "向前" else "向后"}")
        holder?.getView<View>(R.id.tvGateSerialPort)?.setOnClickListener {
            onOperationListener?.onClickGateSerialPort(position,t!!)
        }
        holder?.getView<View>(R.id.tvScanSerialPort)?.setOnClickListener {
            onOperationListener?.onClickScanSerialPort(position,t!!)
        }
        holder?.getView<View>(R.id.tvDoorOpenDirection)?.setOnClickListener {
            onOperationListener?.onOpenDoorDirection(position,t!!)
        }
        holder?.getView<View>(R.id.ivDelete)?.setOnClickListener {
            onOperationListener?.onDelete(position,t!!)
        }
    }

    interface OnOperationListener{
        fun onClickGateSerialPort(position: Int, data: GateSetUpEntity)
        fun onClickScanSerialPort(position: Int, data: GateSetUpEntity)
        fun onOpenDoorDirection(position: Int, data: GateSetUpEntity)
        fun onDelete(position: Int, data: GateSetUpEntity)
    }
}
