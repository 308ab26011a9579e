/*
 * Debug screen that shows live output from one scanner, chosen by the position extra. It registers
 * a listener on that scanner and removes it in onDestroy. A non-empty result replaces the tips
 * text, and an empty one shows a toast. Both calls use the same tag and index, so initView must
 * set position before onDestroy runs.
 */
package com.brirafen.admin.debug.scan

import com.brirafen.admin.R
import com.brirafen.admin.SerialPortSetViewModel
import com.brirafen.admin.databinding.AdminActivityScannerDebugBinding
import com.brirafen.devlib.api.IScanListener
import com.brirafen.devlib.entrance.DyControlCenter
import com.solbelix.libbasic.util.ToastUtils
import com.solbelix.libstorage.entity.GateSetUpEntity
import com.solbelix.libviewframe.base.BaseDataBindVMActivity

class ScannerDebugActivity : BaseDataBindVMActivity<SerialPortSetViewModel, AdminActivityScannerDebugBinding>() {

    private var gateSetUpEntity: GateSetUpEntity? = null
    override fun getLayoutResId(): Int? {
        return R.layout.admin_activity_scanner_debug
    }

    override fun getCustomTitle(): String {
        return getString(R.string.scanDebug)
    }

    private var position: Int = 0

    override fun initView() {
        gateSetUpEntity = intent.getSerializableExtra("gateSetUpEntity") as GateSetUpEntity
        // A missing extra falls back to index 0, the first scanner.
        position = intent.getIntExtra("position", 0)
        DyControlCenter.getInstance().mScanners?.get(position)?.apply {
            this.registerReceiver("scannerTag", object : IScanListener {
                override fun onScanResultCallback(data: String) {
                    // Results are posted to the main thread because the view and the toast are
                    // updated there.
                    runOnUiThread {
                        if (data.isEmpty()) {
                            ToastUtils.show("扫描失败")
                        } else {
                            mBinding.showTips.text = data
                        }
                    }
                }
            }, 0L)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DyControlCenter.getInstance().mScanners?.get(position)?.apply {
            this.unRegisterReceiver("scannerTag")
        }
    }

}
