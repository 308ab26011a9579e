/*
 * Single-choice list of serial port path strings. One index, curSelectPosition, decides which row
 * draws its check icon and path text as selected. getItem reads the path at that index.
 */
package com.brirafen.admin.serialPort

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.brirafen.admin.R
import com.brirafen.dybasiclib.adapter.BaseRecycleAdapter
import com.brirafen.dybasiclib.adapter.BaseViewHolder

class SerialPortAdapter(context: Context, mDatas: List<String?>?, mLayoutId: Int = R.layout.item_serrial_port_list) : BaseRecycleAdapter<String>(context, mDatas, mLayoutId) {
    var context: Context = context
    /**
     * -1 means nothing is chosen, so getItem returns null until a row is selected.
     */
    private var curSelectPosition = -1

    override fun convert(mContext: Context?, holder: BaseViewHolder?, t: String, position: Int) {
        holder?.getView<ImageView>(R.id.ivCheck)?.isSelected = curSelectPosition == position
        holder?.getView<TextView>(R.id.tvPath)?.apply {
            this.text = t
            this.isSelected = curSelectPosition == position
        }
    }

    fun setSelect(position: Int) {
        curSelectPosition = position
        // Rebinds every row, so the old selection is cleared as well.
        notifyDataSetChanged()
    }

    fun trySetSelect(path: String){
        // Example with paths a and b: path b selects index 1, an empty path selects index 0, and
        // any other path keeps the old index.
        if (path.isEmpty()) curSelectPosition = 0
        mDatas.forEachIndexed { index, s ->
            if (path == s){
                setSelect(index)
            }
        }
    }

    /**
     * The row at position, null when no row is selected or the list has no such row.
     */
    fun getItem(position: Int = curSelectPosition): String? = mDatas.getOrNull(position)
}
