/*
 * Event asking for progress display; launch posts it when isShow is true.
 */
package com.solbelix.libviewframe.base.viewmodel

class ShowProgress(var message: String? = null, var isCancelable: Boolean = false) : StateActionEvent()
