package com.solbelix.devices.camera

import android.graphics.Bitmap

/**
 * The native video-capture camera (device /dev/video0) through its native library, CameraNative.
 */
class CameraPeripheral {

    /** 0 opened, <0 failed. */
    fun openCamera(): Int = CameraNative.prepareCamera(0)

    fun stopCamera() = CameraNative.stopCamera()

    /** <0 when no camera device [id] exists. */
    fun checkDeviceIsExist(id: Int): Int = CameraNative.checkDeviceIsExist(id)

    /** One capture step; step 1 grabs a frame. >=0 ok, <0 failed. */
    fun processCamera(step: Int): Int = CameraNative.processCamera(step)

    /** Copies the last frame (640x480) into [bmp]. */
    fun pixeltobmp(bmp: Bitmap?) = CameraNative.pixeltobmp(bmp)
}
