package com.lanbezo.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.solbelix.libviewframe.databinding.LayoutBinding

/**
 * Binding of layout/activity_user.xml (no views bound).
 */
class ActivityUserBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root)
