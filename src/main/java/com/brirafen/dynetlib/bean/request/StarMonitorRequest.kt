/*
 * Tags MonitorEvent batches with app and client identifiers.
 */
package com.brirafen.dynetlib.bean.request

class StarMonitorRequest (
    /**
     * 应用名称
     */
    var AppName: String?,
    /**
     * 应用Id
     */
    var AppId: String?,
    /**
     * 客户端Id
     */
    var ClientId: String?
) {

    /**
     * Null until assigned after construction.
     */
    var Builders: List<MonitorEvent>? = null

}
