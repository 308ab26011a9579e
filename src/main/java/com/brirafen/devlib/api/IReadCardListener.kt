/*
 * Receives a read card's name, ID number, a possibly null bitmap and a path.
 */
package com.brirafen.devlib.api

import android.graphics.Bitmap

interface IReadCardListener {
    fun onReadResultCallback(name: String, idCardNo: String, bitmap: Bitmap?, path: String)
}
