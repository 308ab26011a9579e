/*
 * ARouter provider contract that hands out a Context, which may be null.
 */
package com.solbelix.libarouter

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

interface GetApplicationService : IProvider {
    fun getContext(): Context?
}
