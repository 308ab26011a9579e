/*
 * Checks that CommonWebViewActivity can be reached through ARouter by its route path, shows the
 * passed title, loads the passed URL and keeps a tapped link inside its own WebView. ARouter is
 * initialised on the test application, with the class scan shadowed, and its navigation records a
 * start intent. Robolectric then builds the screen from that intent. The router is reset after
 * each test so that the next init starts fresh.
 */
package com.solbelix.libviewframe.base

import android.net.Uri
import android.webkit.WebResourceRequest
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.lanbezo.resetRouter
import com.lanbezo.stubs.ShadowARouterClassUtils
import com.solbelix.libbasic.TestApp
import com.solbelix.libviewframe.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, shadows = [ShadowARouterClassUtils::class],
    instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class CommonWebViewActivityTest {
    @After
    fun tearDown() = resetRouter()

    @Test
    fun opensByRoutePathWithTitleAndPage() {
        val app = RuntimeEnvironment.getApplication()
        ARouter.openDebug()
        // init finds the generated route tables through ShadowARouterClassUtils, which is why
        // @Config instruments ARouter's utils package.
        ARouter.init(app)

        // The two extras are the values the assertions below expect to see as the title and the
        // loaded page.
        ARouter.getInstance().build(RouterConstants.COMMON_WEBVIEW)
            .withString("srcUrl", "https://signinapp.example/help.html")
            .withString("titleName", "帮助")
            .navigation()
        // navigation() without a context starts from the application, so the intent is taken from
        // the shadow application's queue of started activities.
        val intent = shadowOf(app).nextStartedActivity
        val screen = Robolectric.buildActivity(CommonWebViewActivity::class.java, intent).setup().get()

        assertEquals("帮助", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The shadow WebView records the last URL given to loadUrl; no page is fetched.
        assertEquals("https://signinapp.example/help.html", shadowOf(screen.mBinding.wvContent).lastLoadedUrl)

        // A link tapped on the page opens in the same view.
        val web = screen.mBinding.wvContent
        // The shadow loads no pages, so no client callbacks arrive unprompted and the test calls
        // the client directly.
        val client = shadowOf(web).webViewClient
        client.onPageStarted(web, "https://signinapp.example/help.html", null)
        // Hand-built request that looks like a user tap in the main frame: a GET with a gesture,
        // not a redirect, and no headers.
        client.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://signinapp.example/gate.html")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // The client loaded the link into the same WebView instead of leaving it to another app.
        assertEquals("https://signinapp.example/gate.html", shadowOf(web).lastLoadedUrl)
    }
}
