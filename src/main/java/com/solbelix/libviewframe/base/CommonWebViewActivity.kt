/*
 * Shows a web page in a WebView, with the URL and screen title received as routed extras. onCreate
 * injects the @Autowired fields before calling super.onCreate, so srcUrl and titleName are already
 * filled during the base class's setup. initView configures the WebView, loads srcUrl and installs
 * a client that reloads the first page once, opens links in place or hands app schemes to the
 * system, and cancels pages with SSL errors. onDestroy empties and detaches the WebView before
 * destroying it.
 */
package com.solbelix.libviewframe.base

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.solbelix.libviewframe.R
import com.solbelix.libviewframe.base.viewmodel.BaseViewModel
import com.solbelix.libviewframe.databinding.ActivityCommonWebViewBinding

@Route(path = RouterConstants.COMMON_WEBVIEW)
class CommonWebViewActivity :
    BaseDataBindVMActivity<BaseViewModel, ActivityCommonWebViewBinding>() {
    /**
     * Makes the first onPageStarted load its URL a second time. For a URL X the flag is false, so
     * it becomes true and X is loaded again; every later page start passes straight through.
     */
    var isIntercepted = false

    @Autowired
    @JvmField
    var srcUrl: String? = null

    @Autowired
    @JvmField
    var titleName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun getCustomTitle(): String? {
        return titleName
    }


    override fun getLayoutResId(): Int? = R.layout.activity_common_web_view

    override fun initView() {

        val webSettings: WebSettings = mBinding.wvContent.settings
        webSettings.blockNetworkImage = false
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(true)
        // Wide viewport together with overview mode scales the page to fit the screen width.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // mixedContentMode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBinding.wvContent.settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // A missing srcUrl loads an empty string.
        mBinding.wvContent.loadUrl(srcUrl ?: "")
        mBinding.wvContent.webChromeClient = WebChromeClient()
        mBinding.wvContent.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                if (!isIntercepted) {
                    isIntercepted = true
                    mBinding.wvContent.loadUrl(url ?: "")
                }
                super.onPageStarted(view, url, favicon)
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // From API 21 the link comes from request.url; the fallback uses the request's own
                // toString.
                val url = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request?.url?.toString() ?: ""
                } else {
                    request?.toString() ?: ""
                }
                try {
                    // 外部应用的协议交给系统处理，其余链接在当前WebView中打开
                    if (url.startsWith("weixin://") ||
                        url.startsWith("alipays://") ||
                        url.startsWith("mailto:") ||
                        url.startsWith("tel:") ||  // 可处理拨打电话的链接
                        url.startsWith("openapp.jdmobile://")
                    ) {
                        // If no installed app handles the scheme, startActivity throws, the catch
                        // below swallows the exception and the link is not opened.
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    } else {
                        view?.loadUrl(url)
                    }
                } catch (e: java.lang.Exception) {
                }
                // Always returns true: each link is loaded above or handed to another app, so the
                // WebView never follows a link by itself.
                return true
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Cancelling the handler stops loading any page whose certificate fails
                // validation, instead of proceeding.
                handler?.cancel()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Loading blank content and clearing the history first stops the current page before
        // teardown.
        mBinding.wvContent.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        mBinding.wvContent.setTag(null)
        mBinding.wvContent.clearHistory()
        (mBinding.wvContent.parent as ViewGroup).removeView(mBinding.wvContent)
        // destroy comes last, after the WebView has been removed from its parent, as WebView
        // requires.
        mBinding.wvContent.destroy()
    }


}
