/*
 * ARouter provider contract that supplies a user token as a non-null String.
 */
package com.solbelix.libarouter

import com.alibaba.android.arouter.facade.template.IProvider

interface GetUserInfoService : IProvider {
    fun getUserToken(): String
}
