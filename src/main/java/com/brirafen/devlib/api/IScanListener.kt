package com.brirafen.devlib.api

interface IScanListener {
    /**
     * @param data the scanned code, empty when the scan failed
     */
    fun onScanResultCallback(data: String)
}
