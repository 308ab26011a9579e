/*
 * Sealed root of the events posted to mStateLiveData, allowing exhaustive matching.
 */
package com.solbelix.libviewframe.base.viewmodel

sealed class StateActionEvent
