/*
 * Binding for the login screen: two text fields, a remember image and a login text, all looked up
 * by id at construction.
 */
package com.lanbezo.databinding

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.lanbezo.R
import com.solbelix.libviewframe.databinding.LayoutBinding

/**
 * Binding of layout/activity_login.xml.
 */
class ActivityLoginBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    /**
     * Stored as non-null, so a missing id throws while the binding is being built.
     */
    val editText: EditText = root.findViewById(R.id.editText)
    val etPassword: EditText = root.findViewById(R.id.etPassword)
    val ivRemember: ImageView = root.findViewById(R.id.ivRemember)
    val tvLogin: TextView = root.findViewById(R.id.tvLogin)
}
