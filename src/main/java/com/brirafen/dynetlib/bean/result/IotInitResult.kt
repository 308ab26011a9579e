/*
 * IoT init answer, from which only the JSON field "Token" is read.
 */
package com.brirafen.dynetlib.bean.result

import com.google.gson.annotations.SerializedName

class IotInitResult {
    @SerializedName("Token")
    var token: String? = null
}
