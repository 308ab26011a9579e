package com.solbelix.devices.inter

/**
 * Whether a picture was taken and saved.
 */
fun interface TakePictureListener {
    fun onPicture(ok: Boolean)
}
