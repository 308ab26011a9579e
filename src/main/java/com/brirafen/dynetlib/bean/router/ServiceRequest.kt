/*
 * Service lookup request: app id, station, user, version and platform.
 */
package com.brirafen.dynetlib.bean.router

class ServiceRequest(
    var appId: String?,
    var station: String?,
    var user: String?,
    var version: String?,
    var platform: String?
)
