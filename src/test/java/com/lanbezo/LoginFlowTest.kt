/*
 * Drives LaunchActivity, LoginActivity, HomeActivity, UserActivity and the boot receiver under
 * Robolectric. One StubServer serves the whole class. Which screen comes next is read from the
 * shadow application's started activities through nextScreen. Saved state lives in the SPUtil
 * entries "user_info", "USER_ACCOUNT" and "USER_PASS" and in DyRequestApi's token. Tests seed
 * these before building an activity to choose its path, and ARouter is reset after each test.
 */
package com.lanbezo

import android.content.Intent
import android.content.pm.PackageManager
import com.brirafen.dynetlib.http.DyRequestApi
import com.lanbezo.activity.LaunchActivity
import com.lanbezo.activity.broadcastreceiver.BootBroadcastReceiver
import com.lanbezo.activity.home.HomeActivity
import com.lanbezo.activity.login.LoginActivity
import com.lanbezo.activity.user.UserActivity
import com.lanbezo.databinding.ActivityHomeBinding
import com.lanbezo.databinding.ActivityLoginBinding
import com.lanbezo.databinding.ActivityUserBinding
import com.lanbezo.stubs.server.StubServer
import com.solbelix.libbasic.util.SPUtil
import com.solbelix.libviewframe.config.Constants
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Launch routing, login, logout and the saved session, against the stand-in app server. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    companion object {
        private var server: StubServer? = null
        @BeforeClass @JvmStatic fun startServer() { server = startStubServer() }
        @AfterClass @JvmStatic fun stopServer() { server?.stop() }
    }

    /**
     * A getter rather than a stored value, so each access reaches the application of the current
     * test.
     */
    private val app get() = MyApplication.get()

    @After
    fun tearDown() = resetRouter()

    /**
     * With grant true, every permission in Constants.PERMISSION is granted before the activity is
     * built. With grant false, the activity is left to request them.
     */
    private fun launch(grant: Boolean): LaunchActivity {
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*Constants.PERMISSION)
        return Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
    }

    /**
     * Fills in both fields and clicks login. The result arrives later, so callers wait with
     * nextScreen or settle.
     */
    private fun login(account: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val binding = login.mBinding as ActivityLoginBinding
        binding.editText.setText(account)
        binding.etPassword.setText(password)
        binding.tvLogin.performClick()
        return login
    }

    @Test
    fun launchOpensLoginWithoutASavedLogin() {
        launch(grant = true)
        assertEquals(LoginActivity::class.java.name, nextScreen()?.component?.className)
    }

    @Test
    fun launchOpensHomeWithASavedLogin() {
        // A saved user with a token and a station routes launch to Home instead of Login.
        SPUtil.put(app, "user_info", "{\"Token\":\"t\",\"StationFirst\":{\"StationId\":\"S1\"}}")
        launch(grant = true)
        assertEquals(HomeActivity::class.java.name, nextScreen()?.component?.className)
    }

    @Test
    fun refusedPermissionsCloseTheApp() {
        val activity = launch(grant = false)
        // The request the activity made during setup, answered by hand below.
        val request = shadowOf(activity).lastRequestedPermission
        // Denying every requested permission must finish the activity and show a dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(activity.isFinishing)
        assertNotNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun anInterruptedPermissionRequestIsNoGrant() {
        val activity = launch(grant = false)
        // Empty arrays stand for a request cut short. They must be handled like a denial.
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, arrayOf(), IntArray(0))
        assertTrue(activity.isFinishing)
        assertNotNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun loginSavesTheUserAndRemembersTheAccount() {
        // These credentials are accepted by the server, which returns station S1001.
        login("13800000001", "gate1234")
        assertEquals(HomeActivity::class.java.name, nextScreen()?.component?.className)
        assertEquals("S1001", app.getUserInfo()?.stationFirst?.stationId)
        // The saved session's token must also be the one DyRequestApi sends.
        assertEquals(app.getToken(), DyRequestApi.INSTANCE.mJWTToken)
        assertEquals("13800000001", SPUtil.get(app, "USER_ACCOUNT", ""))
        // A new login screen must prefill the remembered password.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get().mBinding as ActivityLoginBinding
        assertEquals("gate1234", again.etPassword.text.toString())
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        login("13800000001", "wrong")
        // The toast text is the server's error message.
        assertTrue(settle { shown("账号或密码错误") })
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertNull(app.getUserInfo())
    }

    @Test
    fun logoutAndExpiryClearTheSavedUser() {
        // The second account maps to station S2001 on the server.
        SPUtil.put(app, "USER_ACCOUNT", "13900000002")
        SPUtil.put(app, "USER_PASS", "door5678")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Opening Home logs in again with the remembered account.
        assertTrue(settle { app.getUserInfo()?.stationFirst?.stationId == "S2001" })
        (home.mBinding as ActivityHomeBinding).btnLoginOut.performClick()
        // Logout clears the user at once, before the next screen starts.
        assertNull(app.getUserInfo())
        assertEquals(LoginActivity::class.java.name, nextScreen()?.component?.className)
        assertTrue(home.isFinishing)

        // Saves a user with only a token, so that expiry has something to clear.
        app.saveUserInfo(com.google.gson.Gson().fromJson("{\"Token\":\"t\"}", com.solbelix.libnetwork.bean.UserInfo::class.java))
        DyRequestApi.INSTANCE.jwtTokenExpired()
        assertNull(app.getUserInfo())
        // The default "x" means a missing key would fail this check. The entry must exist and be
        // empty.
        assertFalse(SPUtil.get(app, "user_info", "x").isNotEmpty())
    }

    @Test
    fun theUserScreenClosesOnATapAndOnBack() {
        // Tapping the root view closes the screen. A second instance checks the back key.
        val tapped = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        (tapped.mBinding as ActivityUserBinding).root.performClick()
        assertTrue(tapped.isFinishing)
        val backed = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        backed.onBackPressed()
        assertTrue(backed.isFinishing)
    }

    @Test
    fun bootStartsTheLaunchScreen() {
        // A boot-completed broadcast must start the launch screen.
        BootBroadcastReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(LaunchActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
