/*
 * Modal picker for one serial port path from a given list. The dialog and its view are built once,
 * in the constructor. show marks the current path in SerialPortAdapter and opens the dialog.
 * Tapping a row moves the selection. Confirm passes the selected path to selectFinish and closes
 * the dialog. The close icon calls cancel and closes it.
 */
package com.brirafen.admin.serialPort

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirafen.admin.R
import com.solbelix.libviewframe.base.adapter.RecycleViewDivider

class SelectSerialPortDialog(
    var activity: Activity,
    var paths: List<String>,
    private var selectFinish: ((String) -> Unit),
    var cancel: () -> Unit
) {
    /**
     * Not cancelable, so back presses and outside touches leave it open. It closes through its
     * buttons or dismiss.
     */
    private val dialog = AlertDialog.Builder(activity)
        .setCancelable(false)
        .create()

    private val contentView =
        LayoutInflater.from(activity).inflate(R.layout.dialog_select_serial_port, null)

    // Declared before init so the delegate exists when init uses it
    private val serialPortAdapter: SerialPortAdapter by lazy { SerialPortAdapter(activity, paths) }

    init {
        dialog.setView(contentView)
        // With a transparent window, only the inflated layout's own background is drawn.
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        contentView.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // Only the close icon reports cancellation. Confirm closes without calling cancel.
            cancel()
            dialog.dismiss()
        }
        contentView.findViewById<RecyclerView>(R.id.rvSerialPortList).apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, 1, Color.parseColor("#eeeeee")))
            adapter = serialPortAdapter
            serialPortAdapter.setOnItemClickListener { view, position ->
                serialPortAdapter.setSelect(position)
            }
        }
        contentView.findViewById<TextView>(R.id.tvConform).setOnClickListener {
            // Hands back the row currently marked selected in the adapter; with none, nothing is
            // chosen.
            serialPortAdapter.getItem()?.let(selectFinish)
            dismiss()
        }
    }

    fun show(path : String) {
        // The selection is set before the dialog is shown, so the matching row is already marked
        // when the list draws.
        serialPortAdapter.trySetSelect(path)
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

}
