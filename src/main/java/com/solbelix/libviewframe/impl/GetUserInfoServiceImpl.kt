/*
 * Minimal user-info service: getUserToken always returns an empty string, and init ignores its
 * context.
 */
package com.solbelix.libviewframe.impl

import android.content.Context

import com.solbelix.libarouter.GetUserInfoService

class GetUserInfoServiceImpl : GetUserInfoService {

    override fun getUserToken(): String {
        return ""
    }

    override fun init(context: Context?) {

    }
}
