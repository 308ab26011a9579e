/*
 * Exposes the ARouter path of the common web view screen.
 */
package com.solbelix.libviewframe.base

import com.solbelix.libarouter.ARouterPath

object RouterConstants {
    const val COMMON_WEBVIEW = ARouterPath.PATH_APP_WEBVIEW_ACTIVITY
}
