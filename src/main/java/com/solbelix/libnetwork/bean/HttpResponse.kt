/*
 * Response envelope whose Data getter throws ApiException(Code, Message) unless Code is 200. The
 * default Code of 0 throws too.
 */
package com.solbelix.libnetwork.bean

import com.solbelix.libnetwork.base.ApiException

class HttpResponse<T> {
    var Code = 0

    var Message = ""

    var Data: T? = null
        get() {
            if (Code != 200)
                throw ApiException(Code, Message)
            return field
        }
        private set
}
