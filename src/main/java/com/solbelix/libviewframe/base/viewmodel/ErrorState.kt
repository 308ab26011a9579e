/*
 * Event carrying an optional error message for the observer.
 */
package com.solbelix.libviewframe.base.viewmodel

class ErrorState(val message: String?) : StateActionEvent()
