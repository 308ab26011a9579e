/*
 * Gson model of the login data; @SerializedName maps the capitalized JSON keys to these fields.
 */
package com.solbelix.libnetwork.bean

import com.google.gson.annotations.SerializedName

/**
 * The login's Data: {"Token":..,"TenantId":..,"AccountMobile":..,"StationFirst":{"StationId":..}}.
 */
class UserInfo {
    @SerializedName("Token")
    var token: String? = null

    @SerializedName("TenantId")
    var tenantId: String? = null

    @SerializedName("AccountMobile")
    var accountMobile: String? = null

    /**
     * When the key is absent, Gson keeps this default, so stationId reads as "".
     */
    @SerializedName("StationFirst")
    var stationFirst: Station = Station()

    class Station {
        @SerializedName("StationId")
        var stationId: String = ""
    }
}
