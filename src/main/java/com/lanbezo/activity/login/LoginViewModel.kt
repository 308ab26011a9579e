/*
 * Runs the login request through BaseViewModel.launch, stores the returned token and user info,
 * then tells observers it succeeded. Any failure shows only as a toast with its message.
 */
package com.lanbezo.activity.login

import androidx.lifecycle.MutableLiveData
import com.brirafen.dynetlib.http.DyRequestApi
import com.lanbezo.MyApplication
import com.lanbezo.activity.repository.CommonRepository
import com.solbelix.libnetwork.bean.UserInfo
import com.solbelix.libviewframe.base.viewmodel.BaseViewModel

class LoginViewModel : BaseViewModel() {

    val repository: CommonRepository by lazy {
        CommonRepository()
    }

    val loginSuccessLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }

    fun login(phone: String, password: String, isShowProgress: Boolean = true) {
        launch({
            val info: UserInfo = repository.doLogin(phone, password)
            // A null token is stored as an empty string, so setJwtToken always gets a non-null
            // value.
            DyRequestApi.INSTANCE.setJwtToken(info.token ?: "")
            MyApplication.get().saveUserInfo(info)
            loginSuccessLiveData.postValue(true)
        }, { _, msg ->
            sendShowToast(msg)
        }, isShow = isShowProgress)
    }
}
