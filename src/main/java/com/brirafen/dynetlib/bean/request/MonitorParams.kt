/*
 * Monitor upload: app name and id, plus an event list set separately.
 */
package com.brirafen.dynetlib.bean.request

class MonitorParams(var appName: String?, var appId: String?) {
    var list: List<MonitorEvent>? = null
}
