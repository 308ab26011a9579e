package com.lanbezo

object BuildConfig {
    /** true: devices answer without touching the ports (DyControlCenter isAuto) */
    const val isAutoTest = false
}
