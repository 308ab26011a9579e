/*
 * Controls camera 0 through the legacy android.hardware.Camera API: it opens the device on a
 * background thread with an NV21 preview shown on a SurfaceHolder, and saves single pictures to a
 * file path. takePicture stores the path and listener in fields that are read later by the JPEG
 * callback or, when takePicture throws, by a one-shot preview frame converted in savePic.
 * openCamera and releaseCamera coordinate through openThread under the instance's lock.
 */
package com.solbelix.devices.camera.wincamera

import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceHolder
import com.solbelix.devices.inter.TakePictureListener
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

class NativeCameraPreview {
    /**
     * Preview size chosen at open; savePic uses it to size the NV21 frame and falls back to
     * 320x240 while it is null.
     */
    private var mPreviewSize: Camera.Size? = null
    private var camera: Camera? = null
    private var listener: TakePictureListener? = null
    private var picPath: String = ""
    /**
     * The most recently started opener; an opener only proceeds while it is still this thread, and
     * releaseCamera clears it.
     */
    @Volatile
    private var openThread: Thread? = null

    /**
     * With no camera this starts an asynchronous open; otherwise it only rebinds the surface and
     * restarts the preview.
     */
    fun onSurfaceHolderAvailable(mSurfaceHolder: SurfaceHolder?) {
        if (camera == null) {
            openCamera(mSurfaceHolder)
        } else {
            camera?.setPreviewDisplay(mSurfaceHolder)
            camera?.startPreview()
        }

    }

    fun startPreview() {
        camera?.startPreview()
    }

    fun stopPreview() {
        camera?.setOneShotPreviewCallback(null)
        camera?.stopPreview()
    }

    /**
     * Runs asynchronously, so cameraIsOpen() can still be false right after this returns. One open
     * or release runs at a time: a later call or a release cancels an open that has not begun, and
     * a camera that is already open only gets the new surface.
     */
    private fun openCamera(surfaceHolder: SurfaceHolder?) {
        val opener = Thread {
            synchronized(this) {
                // A newer openCamera call or releaseCamera has replaced this thread, so it quits
                // without touching the camera.
                if (openThread !== Thread.currentThread()) return@Thread
                if (camera != null) return@Thread onSurfaceHolderAvailable(surfaceHolder)
                try {
                    camera = Camera.open(0)
                    if (camera == null) {
                        return@Thread
                    }
                    val parameter = camera?.getParameters()
                    val picSizeList = parameter?.supportedPreviewSizes
                    // 优先使用 320x240 的预览尺寸
                    var mPreviewSize: Camera.Size? = picSizeList!![0]
                    // Example: sizes [640x480, 320x240] select 320x240; a list without that size
                    // keeps its first entry.
                    picSizeList.forEach {
                        if (it.width == 320 && it.height == 240) {
                            mPreviewSize = it
                        }
                    }
                    this.mPreviewSize = mPreviewSize
                    parameter?.previewFormat = ImageFormat.NV21;
                    parameter?.setPreviewSize(mPreviewSize!!.width, mPreviewSize!!.height)
                    camera?.setParameters(parameter)
                    camera?.setPreviewDisplay(surfaceHolder)
                    camera?.startPreview()
                } catch (e: Exception) {
                    e.printStackTrace()
                    camera?.setPreviewCallbackWithBuffer(null)
                    camera?.stopPreview()
                    camera?.release()
                    camera = null
                }
            }
        }
        openThread = opener
        opener.start()
    }

    private var previewCallback = Camera.PreviewCallback { data, camera ->
        camera.addCallbackBuffer(data);
        savePic(data)
    }

    @Synchronized
    fun releaseCamera() {
        // Nulling openThread makes any opener still waiting on the lock exit at its first check.
        openThread = null
        camera?.release()
        camera = null
    }

    fun cameraIsOpen() = this.camera != null

    /**
     * Listener and path are kept in fields, so a second call before the first finishes redirects
     * the first result. Without a camera the failure is reported synchronously.
     */
    fun takePicture(path: String, listener: TakePictureListener) {
        this.listener = listener
        picPath = path
        if (camera == null) {
            listener.onPicture(false)
            return
        }
        try {
            // The legacy Camera stops its preview after takePicture, so the preview is restarted
            // once the photo is saved.
            camera?.takePicture(null, null, Camera.PictureCallback { data, camera ->
                savePhoto(data)
                camera?.stopPreview()
                camera?.startPreview()
            })
        } catch (e: Exception) {
            e.printStackTrace()
            // 拍照失败时改为从预览帧取图
            camera?.setOneShotPreviewCallback(previewCallback)
        }
    }

    /**
     * Writes the bytes exactly as the picture callback delivered them; a path without a parent
     * directory throws on parentFile and is reported as false.
     */
    private fun savePhoto(data: ByteArray) {
        try {
            if (TextUtils.isEmpty(picPath)) {
                Log.e("savePic", "图片地址不能为空")
                listener?.onPicture(false)
                return
            }
            val file = File(picPath)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            FileOutputStream(file).use { fos -> fos.write(data) }
            listener?.onPicture(true)
        } catch (e: Exception) {
            e.printStackTrace()
            listener?.onPicture(false)
        }
    }

    /**
     * Runs on its own thread: compresses the NV21 frame to a quality-90 JPEG of the preview size,
     * and onPicture is called on that thread.
     */
    private fun savePic(data: ByteArray) {
        thread {
            var fos: BufferedOutputStream? = null
            try {
                if (TextUtils.isEmpty(picPath)) {
                    Log.e("savePic", "图片地址不能为空")
                    listener?.onPicture(false)
                    return@thread
                }
                val file = File(picPath)
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()
                }

                fos = BufferedOutputStream(FileOutputStream(file))
                val image =
                    YuvImage(
                        data,
                        ImageFormat.NV21,
                        mPreviewSize?.width ?: 320,
                        mPreviewSize?.height ?: 240,
                        null
                    )

                image.compressToJpeg(
                    Rect(0, 0, mPreviewSize?.width ?: 320, mPreviewSize?.height ?: 240),
                    90, fos
                )
                fos.flush()
                listener?.onPicture(true)

            } catch (e: Exception) {
                e.printStackTrace()
                listener?.onPicture(false)
            } finally {
                fos?.close()
            }
        }

    }
}
