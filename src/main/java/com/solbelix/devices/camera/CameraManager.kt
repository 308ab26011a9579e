/*
 * Keeps one shared CameraPeripheral and turns its frames into 640x480 ARGB bitmaps, JPEG files or
 * a continuously refreshed mirrored preview. Single shots read frame indices 0 to 4, copy the
 * pixels with pixeltobmp, and reopen the device once and retry if the first attempt fails;
 * startOpenCamera and startTakePhoto run this on new threads and report through listeners. The
 * preview needs an open camera: startRefreshView starts a ReadImage thread that fills bmp and
 * publishes a mirrored copy in targetBitmap, which bitmap and saveCurrentPhoto read. The preview
 * thread shares isPreviewImg and isCameraOpen with callers, and stopRefreshView clears the flag
 * and joins the thread before closeCameraDevice frees the bitmaps.
 */
package com.solbelix.devices.camera

import android.graphics.Bitmap
import android.graphics.Matrix
import com.solbelix.devices.inter.DeviceOpenListener
import com.solbelix.devices.inter.TakePictureListener
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

class CameraManager private constructor() {

    var camera: CameraPeripheral =
        CameraPeripheral()
    /**
     * Set by openCamera, cleared by closeCameraDevice and by the preview thread after five failed
     * reads in a row; the capture methods reopen the device when it is false.
     */
    var isCameraOpen = false
    var isPreviewImg = false
    private var cameraThread: Thread? = null

    /**
     * Reusable preview buffer that pixeltobmp fills on every frame; created in startRefreshView
     * and freed only by closeCameraDevice.
     */
    private var bmp: Bitmap? = null

    private var targetBitmap: Bitmap? = null

    val bitmap: Bitmap?
        get() = targetBitmap


    /**
     * The preview flag is cleared first and the preview thread is waited for, so no frame is read
     * into a recycled bitmap. Both bitmaps are recycled and nulled, and the camera is stopped only
     * if it was open.
     */
    fun closeCameraDevice() {
        isPreviewImg = false
        stopRefreshView()
        if (bmp != null) {
            bmp!!.recycle()
        }
        bmp = null

        if (targetBitmap != null) {
            targetBitmap!!.recycle()
        }
        targetBitmap = null


        if (isCameraOpen) {
            camera.stopCamera()
            isCameraOpen = false
        }
    }

    /**
     * Only the sign matters: any negative result from checkDeviceIsExist(0) becomes -1, everything
     * else 0.
     */
    fun getDeviceStatus(): Int = if (camera.checkDeviceIsExist(0) < 0) -1 else 0

    /**
     * Without a listener the open is synchronous and its 0 or -1 is returned; with one, it runs on
     * a new thread, this returns 0 at once and onOpenFinish gets the real result on that worker
     * thread.
     */
    fun startOpenCamera(listener: DeviceOpenListener?): Int {
        if (listener == null) return openCamera()
        else thread {
            val result = openCamera()
            listener.onOpenFinish(result)
        }
        return 0
    }

    /**
     * Always asynchronous; takePhoto's boolean goes to onPicture on the worker thread, and with a
     * null listener it is dropped.
     */
    fun startTakePhoto(fileName: String, listener: TakePictureListener?) {
        thread {
            val result = takePhoto(fileName)
            listener?.onPicture(result)
        }
    }
    private fun openCamera(): Int {
        val ret = camera.openCamera()
        if (ret == 0) {
            isCameraOpen = true
        } else {
            isCameraOpen = false
            return -1
        }
        return 0
    }

    /**
     * 拍照，返回值为bitmap；如果操作异常，则返回值为空
     */
    private fun takePicture(): Bitmap? {
        if (!isCameraOpen) {
            val ret = openCamera()
            if (ret < 0) {
                return null
            } else {
                isCameraOpen = true
            }
        }
        val camera_img = getPictureBitmap()
        if (camera_img != null) {
            return camera_img
        }
        // The first grab failed although the device was marked open, so it is reopened and read
        // once more; a second failure returns null without further retries.
        val ret2 = openCamera()
        if (ret2 < 0) {
            isCameraOpen = false
            return null
        }
        return getPictureBitmap()
    }

    private fun getPictureBitmap(): Bitmap? {
        var camera_img: Bitmap? = null
        var result = 0
        try {
            var i = 0
            // Example: if each of the five calls returns -1 the sum is -5 and the frame is
            // abandoned; if one returns 0 and four return -1 the sum is -4 and the pixels are
            // still copied.
            while (i <= 4) {
                result += camera.processCamera(i)
                i++
            }
            if (result <= -5) {
                return null
            }
            camera_img = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
            camera.pixeltobmp(camera_img)
        } catch (OO: OutOfMemoryError) {
            if (camera_img == null) {
                System.gc()
                System.runFinalization()
            }
            return null
        } catch (e: Exception) {
            return null
        }
        return camera_img
    }

    /**
     * 拍照并保存，返回值为保存成功或失败；如果操作异常，则返回值为false
     */
    private fun takePhoto(fileName: String): Boolean {
        if (!isCameraOpen) {
            val ret = openCamera()
            if (ret < 0) {
                return false
            } else {
                isCameraOpen = true
            }
        }
        return if (savePicture(fileName)) {
            true
        } else {
            val ret2 = openCamera()
            if (ret2 < 0) {
                isCameraOpen = false
                return false
            }
            savePicture(fileName)
        }
    }

    /**
     * Captures exactly like getPictureBitmap, then writes a quality-80 JPEG to fileName; whether
     * that counts as success also depends on the size check below.
     */
    private fun savePicture(fileName: String): Boolean {
        var isSuccess = false
        var fos: FileOutputStream? = null
        var result = 0
        var camera_img: Bitmap? = null
        try {
            var i = 0
            while (i <= 4) {
                result += camera.processCamera(i)
                i++
            }
            if (result <= -5) {
                return false
            }
            camera_img = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
            camera.pixeltobmp(camera_img)

            val file = File(fileName)
            // For a bare name with no parent directory, file.parent is null and File(null) throws
            // NullPointerException, which the catch below turns into false.
            if (!File(file.parent).exists()) {
                File(file.parent).mkdirs()
            }
            fos = FileOutputStream(file)
            camera_img?.compress(Bitmap.CompressFormat.JPEG, 80, fos)
            fos.flush()
            fos.close()
            // 文件过小视为拍照失败
            if (file.length() > 7000) {
                isSuccess = true
            }
        } catch (OO: OutOfMemoryError) {
            if (camera_img == null) {
                System.gc()
                System.runFinalization()
            }
            isSuccess = false
        } catch (e: Exception) {
            isSuccess = false
        } finally {
            // The temporary bitmap is recycled and the file closed on every path, including success.
            camera_img?.recycle()
            try { fos?.close() } catch (e: Exception) {}
        }
        return isSuccess
    }

    /**
     * Does nothing unless the camera is open and no preview is running; the flag is raised before
     * the thread starts so its loop does not exit at once.
     */
    fun startRefreshView() {
        if (!isCameraOpen) {
            return
        }
        if (isPreviewImg) {
            return
        }
        isPreviewImg = true
        if (bmp == null) {
            bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        }
        cameraThread = Thread(ReadImage())
        cameraThread!!.start()
    }


    /**
     * The flag is cleared before interrupting, so the thread, woken from sleep, sees false and
     * leaves its loops; join ensures the thread has finished when this returns.
     */
    fun stopRefreshView() {
        if (cameraThread == null) {
            return
        }
        isPreviewImg = false
        cameraThread?.interrupt()
        try {
            cameraThread?.join()
        } catch (e: InterruptedException) {
        }
        cameraThread = null
    }


    /**
     * Each outer pass reads frame index 1 until one read succeeds, then leaves the inner loop so
     * the failure counter restarts at zero. Example: four failed reads wait 100 ms each, and the
     * fifth in a row stops the preview and marks the camera closed.
     */
    inner class ReadImage : Runnable {
        override fun run() {
            try {
                var i: Int
                val matrix = Matrix()
                // 水平镜像
                matrix.postScale(-1.0f, 1.0f)
                while (isPreviewImg) {
                    i = 0
                    while (isPreviewImg) {
                        val ret = camera.processCamera(1)
                        if (ret >= 0) {
                            camera.pixeltobmp(bmp)
                            if (bmp != null) {
                                // The -1 x scale produces a new, horizontally flipped copy, so
                                // targetBitmap is never the same object as the bmp buffer being
                                // overwritten.
                                targetBitmap = Bitmap.createBitmap( bmp!!,0,0,
                                    bmp?.width ?: 0,bmp?.height ?: 0,matrix,true
                                )
                            }
                            try {
                                Thread.sleep(20)
                            } catch (e: InterruptedException) {
                                break
                            }
                            break
                        } else {
                            i++
                            try {
                                // 连续多次取帧失败，视为相机已断开
                                if (i >= 5) {
                                    isPreviewImg = false
                                    isCameraOpen = false
                                    break
                                }
                                Thread.sleep(100)
                            } catch (e: InterruptedException) {
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                isPreviewImg = false
            }
            isPreviewImg = false
        }
    }

    /**
     * Saves the latest preview frame as a quality-90 JPEG. The file is opened, and so created,
     * before targetBitmap is checked, so with no frame yet it is left empty and false is returned.
     */
    fun saveCurrentPhoto(filePath: String): Boolean {
        var isSuccess = false
        var fos: FileOutputStream? = null
        try {
            val file = File(filePath)
            if (!File(file.parent).exists()) {
                File(file.parent).mkdirs()
            }
            fos = FileOutputStream(file)
            if (targetBitmap != null) {
                targetBitmap?.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                fos.flush()
                fos.close()
                isSuccess = true
            }
        } catch (e: Exception) {
        } finally {
            try { fos?.close() } catch (e: Exception) {}
        }
        return isSuccess;
    }


    /**
     * The instance is created on the first get() and reused by every later call.
     */
    companion object {
        private var instance: CameraManager? = null

        fun get(): CameraManager = getInstance()!!

        private fun getInstance(): CameraManager? {
            if (instance == null) instance = CameraManager()
            return instance
        }
    }

}
