/*
 * Callbacks of an APK download: progress counts, the saved path, or failure.
 */
package com.brirafen.dynetlib.appupdate

interface ApkDownListener {
    fun onProgress(read: Long, count: Long, done: Boolean)

    fun onSuccess(path: String)

    fun onFailed(throwable: Throwable?)
}
