/*
 * Callback reporting whether the keyboard has just been shown or hidden.
 */
package com.solbelix.libbasic.view.keyboardview.listener

interface KeyBoardStateChangeListener {
    fun onKeyBoardStateChange(show: Boolean)
}
