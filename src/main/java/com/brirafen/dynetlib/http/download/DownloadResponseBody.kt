/*
 * Response body wrapper whose source counts bytes as they are read and, on every read, passes the
 * running total, the wrapped body's length and an end flag to the progress listener.
 */
package com.brirafen.dynetlib.http.download

import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

internal class DownloadResponseBody(private val responseBody: ResponseBody?, private val progressListener: DownloadProgressListener?) : ResponseBody() {
    /**
     * Built once on the first source call, so later calls share the same buffer and byte count.
     */
    private var bufferedSource: BufferedSource? = null
    override fun contentType(): MediaType? {
        return null
    }

    override fun contentLength(): Long {
        return 0
    }

    override fun source(): BufferedSource {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody!!.source()))
        }
        return bufferedSource!!
    }

    private fun wrapSource(upstream: Source?): Source {
        return object : ForwardingSource(upstream) {
            var totalBytesRead = 0L

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // End of stream adds nothing: reads of 8192, 4000 and -1 report totals of 8192,
                // 12192 and 12192, with done true only on the last.
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0L
                progressListener?.update(
                    totalBytesRead,
                    responseBody!!.contentLength(), bytesRead == -1L)
                return bytesRead
            }
        }
    }
}
