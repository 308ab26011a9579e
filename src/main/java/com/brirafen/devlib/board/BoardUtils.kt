package com.brirafen.devlib.board

/**
 * Reading the boards' reply frames.
 */
object BoardUtils {

    /**
     * Index of the first occurrence of [head] in [buf], or -1 when it is absent.
     */
    fun checkIndexOf(buf: ByteArray, head: ByteArray): Int {
        if (head.isEmpty()) return -1
        for (i in 0..buf.size - head.size) {
            if ((head.indices).all { buf[i + it] == head[it] }) return i
        }
        return -1
    }
}
