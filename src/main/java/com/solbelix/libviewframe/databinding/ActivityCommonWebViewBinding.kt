/*
 * Holds the web view of the common web-view screen, found by id once when the binding is built.
 */
package com.solbelix.libviewframe.databinding

import android.view.View
import android.webkit.WebView
import androidx.databinding.DataBindingComponent
import com.solbelix.libviewframe.R

/**
 * Binding of layout/activity_common_web_view.xml.
 */
class ActivityCommonWebViewBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val wvContent: WebView = root.findViewById(R.id.wvContent)
}
