/*
 * Route strings for ARouter, grouped by module. Each has the /group/name form, and ARouter takes
 * the first segment as the group. Annotated targets and callers must use the same string.
 */
package com.solbelix.libarouter

/**
 * 路由库，管理所有路由
 */
object ARouterPath {

    //app/模块
    const val PATH_LOGIN_ACTIVITY = "/app/LoginActivity"
    const val PATH_USER_ACTIVITY = "/app/UserActivity"
    const val PATH_HOME_ACTIVITY = "/app/HomeActivity"
    const val PATH_APP_LAUNCH = "/app/LaunchActivity"
    /**
     * Sits with the app entries but belongs to the web group.
     */
    const val PATH_APP_WEBVIEW_ACTIVITY = "/web/CommonWebViewActivity"

    //理货员
    const val CLASS_WORKER_MAIN_ACTIVITY = "/worker/MainActivity"
    const val CLASS_WORKER_MENU_ACTIVITY = "/worker/MenuActivity"

    //客户
    const val CLASS_USER_MAIN_ACTIVITY = "/user/MainActivity"

    //超级管理员
    const val CLASS_ADMIN_SCANNER_DEBUG_ACTIVITY = "/admin/ScannerDebugActivity"
    const val CLASS_ADMIN_GATE_DEBUG_ACTIVITY = "/admin/GateDebugActivity"
    const val CLASS_ADMIN_SERIAL_PORT_SET_ACTIVITY = "/admin/SerialPortSetActivity"


    //IProvider实现
    const val PATH_GET_USER_INFO_SERVICE = "/provider/GetUserInfoServiceImpl"
    const val PATH_GET_APPLICATION_SERVICE = "/provider/GetApplicationService"

}
