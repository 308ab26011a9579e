/*
 * Runtime exception with a numeric code. Its message reads errorMessage, so setMessage changes the
 * message after construction.
 */
package com.solbelix.libnetwork.base

class ApiException(
    /*
    * 错误码
    */
    var code: Int,
    message: String
) : RuntimeException() {
    /*
    * 错误信息
    * */
    private var errorMessage: String = message

    override val message: String
        get() = errorMessage

    fun setMessage(message: String) {
        this.errorMessage = message
    }
}
