/*
 * Singleton event telling the observer to hide the progress indicator.
 */
package com.solbelix.libviewframe.base.viewmodel

object DismissProgress : StateActionEvent()
