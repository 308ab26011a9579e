/*
 * Declares an ID-card reader, opened by device path, whose reads report to a listener.
 */
package com.brirafen.devlib.api

interface IReadCard {
    fun openIdCardDevice(comPath: String): Int
    fun closeAndReleaseIdCard()
    fun startRead(mListener: IReadCardListener, timeoutMillis: Long)
    fun stopRead()
}
