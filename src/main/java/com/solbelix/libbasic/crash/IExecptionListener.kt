/*
 * Callback contract with a single no-argument, no-result hook named onExecption.
 */
package com.solbelix.libbasic.crash

interface IExecptionListener {
    fun onExecption()
}
