/*
 * Binding for the home screen that finds its four buttons by id once, at construction.
 */
package com.lanbezo.databinding

import android.view.View
import android.widget.Button
import androidx.databinding.DataBindingComponent
import com.lanbezo.R
import com.solbelix.libviewframe.databinding.LayoutBinding

/**
 * Binding of layout/activity_home.xml.
 */
class ActivityHomeBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    /**
     * Each lookup is stored as non-null, so a layout without one of these ids throws here rather
     * than on first use.
     */
    val btnUser: Button = root.findViewById(R.id.btnUser)
    val btnSetting: Button = root.findViewById(R.id.btnSetting)
    val btnLoginOut: Button = root.findViewById(R.id.btnLoginOut)
    val btnTest: Button = root.findViewById(R.id.btnTest)
}
