/*
 * Keeps the Context passed to init and returns it from getContext; until init runs, getContext
 * returns null.
 */
package com.solbelix.libviewframe.impl

import android.content.Context

import com.solbelix.libarouter.GetApplicationService

class GetApplicationServiceImpl : GetApplicationService {

    private var context:Context? = null

    override fun getContext(): Context? = context

    override fun init(context: Context?) {
        this.context = context
    }
}
