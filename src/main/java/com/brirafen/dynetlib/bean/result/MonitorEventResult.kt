package com.brirafen.dynetlib.bean.result

/** period in seconds; maxSamples and maxErrors per window. */
class MonitorEventResult(var period: Int, var maxSamples: Int, var maxErrors: Int)
