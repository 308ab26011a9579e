/*
 * Event carrying a message for the observer to show as a toast.
 */
package com.solbelix.libviewframe.base.viewmodel

class ShowToast(val message: String) : StateActionEvent()
