/*
 * Holds the views of the shared base activity layout: a content container, and a toolbar with a
 * back control, a title, and right-side text and image. Each view is found by id once, when the
 * binding is built.
 */
package com.solbelix.libviewframe.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.solbelix.libviewframe.R

/**
 * Binding of layout/base_activity_layout.xml.
 */
class BaseActivityLayoutBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    /**
     * Activities place their own content into this container, under the toolbar.
     */
    val flContainer: FrameLayout = root.findViewById(R.id.flContainer)
    val rlToolbar: RelativeLayout = root.findViewById(R.id.rlToolbar)
    val llBack: LinearLayout = root.findViewById(R.id.llBack)
    val ivBack: ImageView = root.findViewById(R.id.ivBack)
    val tvBack: TextView = root.findViewById(R.id.tvBack)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvRight: TextView = root.findViewById(R.id.tvRight)
    val ivRight: ImageView = root.findViewById(R.id.ivRight)
}
