package com.brirafen.dynetlib.bean.result

class StarMonitorResult {
    var data: Data? = null

    /** period in seconds, timeout in ms, excludes: comma-separated url parts not monitored. */
    class Data(var period: Int, var maxSamples: Int, var maxErrors: Int, var timeout: Int, var excludes: String?)
}
