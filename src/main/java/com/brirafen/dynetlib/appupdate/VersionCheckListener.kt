/*
 * Result of a version check: the parsed value, or a failure message.
 */
package com.brirafen.dynetlib.appupdate

interface VersionCheckListener<T> {
    fun onSuccess(t: T)

    fun onFailed(msg: String)
}
