/*
 * Holds the gate debug layout's three buttons and text view, each looked up once by id in root
 * while the binding is constructed.
 */
package com.brirafen.admin.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.brirafen.admin.R
import com.solbelix.libviewframe.databinding.LayoutBinding

/**
 * Binding of layout/admin_activity_gate_debug.xml.
 */
class AdminActivityGateDebugBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    /**
     * If the layout lacks one of these ids, findViewById returns null and the non-null property
     * fails at construction.
     */
    val btnOpenDoor: Button = root.findViewById(R.id.btnOpenDoor)
    val btnCloseDoor: Button = root.findViewById(R.id.btnCloseDoor)
    val btnOpenOrientation: Button = root.findViewById(R.id.btnOpenOrientation)
    val tvOpenOrientation: TextView = root.findViewById(R.id.tvOpenOrientation)
}
