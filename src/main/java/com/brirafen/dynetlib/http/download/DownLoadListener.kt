/*
 * Base for download callbacks: subclasses supply the success and failure handlers, and saveFile
 * streams a response body to disk, closing both streams whether copying ends normally or throws.
 */
package com.brirafen.dynetlib.http.download

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import okhttp3.ResponseBody

/**
 * 文件下载监听事件 下载成功后会在destFileDir目录下创建一个destFileName的文件并把下载文件流写入 下载失败或者成功结束后会自行关闭文件流
 */
abstract class DownLoadListener<T> {
    fun onComplete() {}
    abstract fun onDownLoadSuccess(t: T): Int
    abstract fun onDownLoadFail(throwable: Throwable?)
    fun saveFile(responseBody: ResponseBody, destFileDir: String, destFileName: String): File {
        var input: InputStream? = null
        val buf = ByteArray(2048)
        var len = 0
        var fos: FileOutputStream? = null
        try {
            input = responseBody.byteStream()
            val dir = File(destFileDir)
            // mkdirs also builds any missing parent directories; if it cannot, opening the output
            // stream below throws.
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val file = File(dir, destFileName)
            fos = FileOutputStream(file)
            // Copies in 2048-byte chunks until read returns -1, so a 5000-byte body is written as
            // 2048, 2048 and 904 bytes.
            while (input.read(buf).also { len = it } != -1) {
                fos.write(buf, 0, len)
            }
            fos.flush()
            return file
        } finally {
            if (input != null) {
                input.close()
            }
            if (fos != null) {
                fos.close()
            }
        }
    }
}
