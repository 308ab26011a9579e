/*
 * One service entry: its name and address.
 */
package com.brirafen.dynetlib.bean.router

class ServiceItem {
    var address: String? = null
    var name: String? = null
}
