/*
 * Holds the serial port setting layout's RecyclerView and add button, each looked up once by id in
 * root as the binding is constructed, so later reads need no lookup.
 */
package com.brirafen.admin.databinding

import android.view.View
import android.widget.Button
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.brirafen.admin.R
import com.solbelix.libviewframe.databinding.LayoutBinding

/**
 * Binding of layout/admin_activity_seral_port_set.xml.
 */
class AdminActivitySeralPortSetBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val btnAdd: Button = root.findViewById(R.id.btnAdd)
}
