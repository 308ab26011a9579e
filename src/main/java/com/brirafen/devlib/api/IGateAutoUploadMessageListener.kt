package com.brirafen.devlib.api

interface IGateAutoUploadMessageListener {
    /**
     * @param type a GateMessageEnum type, e.g. "right_pass"
     */
    fun onGateAutoUploadMessage(type: String, message: String)
}
