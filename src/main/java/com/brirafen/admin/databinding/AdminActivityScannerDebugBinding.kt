/*
 * Holds the scanner debug layout's one text view, showTips, which is looked up once by id in root
 * when the binding is constructed.
 */
package com.brirafen.admin.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.brirafen.admin.R
import com.solbelix.libviewframe.databinding.LayoutBinding

/**
 * Binding of layout/admin_activity_scanner_debug.xml.
 */
class AdminActivityScannerDebugBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val showTips: TextView = root.findViewById(R.id.showTips)
}
