/*
 * Reports download progress: the amount read, the total count and whether it has finished.
 */
package com.brirafen.dynetlib.http.download

interface DownloadProgressListener {
    fun update(read: Long, count: Long, done: Boolean)
}
