/*
 * Router answer data: a list of service entries, null if absent.
 */
package com.brirafen.dynetlib.bean.router

class ServiceModel {
    var services: List<ServiceItem>? = null
}
