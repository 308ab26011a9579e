/*
 * Reads ID cards from a serial reader on a background thread and decodes each card's photo through
 * a bound remote service. openIdCardDevice must run first: it builds the port and
 * IdCardIOProtocol, and binds RemoteDecodeService, whose connection callback fills myAIDLService.
 * startRead replaces any running ReadThread. That thread polls the protocol until a card arrives,
 * the timeout passes or it is stopped, then writes the photo as a JPEG under BASE_PIC_PATH and
 * reports to the listener. closeAndReleaseIdCard closes the port, stops the thread and unbinds.
 */
package com.brirafen.devlib.idcard

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.IBinder
import com.brirafen.devlib.api.IReadCard
import com.brirafen.devlib.api.IReadCardListener
import com.brirafen.devlib.bean.IDCard
import com.brirafen.devlib.entrance.DyControlCenter
import com.solbelix.devices.serialport.IOReadSeriaPort
import com.synjones.idcard.DecodeAIDLService
import com.synjones.idcard.RemoteDecodeService
import java.io.File
import java.io.FileOutputStream

/*
 * 身份证读取
 */
class IdCardControl : IReadCard {

    private var isDevOpened = false
    private var myAIDLService: DecodeAIDLService? = null
    private var iOReadSeriaPort: IOReadSeriaPort? = null
    private var ioProtocol: IdCardIOProtocol? = null
    private var mListener: IReadCardListener? = null
    private var mIsBound = false
    private var mReadThread: ReadThread? = null

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Android binding completes asynchronously, so myAIDLService stays null until this
            // runs, and decodeWlt returns null before then.
            myAIDLService = DecodeAIDLService.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {}
    }

    /**
     * Returns null when the service is not connected yet or when decode throws; the exception is
     * swallowed.
     */
    fun decodeWlt(wlt: ByteArray?): ByteArray? {
        var resultBytes: ByteArray? = null
        try {
            if (myAIDLService != null)
                resultBytes = myAIDLService!!.decode(wlt)
        } catch (ex: Exception) {
        }
        return resultBytes
    }

    /**
     * Returns 0 on success and 1 if anything throws, including the bind; any earlier port is
     * closed first, so reopening replaces it.
     */
    override fun openIdCardDevice(comPath: String): Int {
        return try {
            if (iOReadSeriaPort != null)
                iOReadSeriaPort?.closeDevice()
            iOReadSeriaPort = null
            ioProtocol = null
            // 115200 baud, 8 data bits, 1 stop bit, parity 'N'.
            iOReadSeriaPort = IOReadSeriaPort(File(comPath), 115200, 0, 8, 1, 'N'.code)
            ioProtocol = IdCardIOProtocol(iOReadSeriaPort!!)
            isDevOpened = true

            val service = Intent(DyControlCenter.getInstance().context,
                RemoteDecodeService::class.java)
            DyControlCenter.getInstance().context?.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)
            mIsBound = true

            0
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            isDevOpened = false
            1
        }
    }

    override fun closeAndReleaseIdCard() {
        iOReadSeriaPort?.closeDevice()
        stopRead()
        ioProtocol = null
        // mIsBound is reset, so a second close does not unbind again.
        if (mIsBound) {
            DyControlCenter.getInstance().context?.unbindService(serviceConnection)
            mIsBound = false
        }
    }

    /**
     * The old thread is stopped and joined before mListener is replaced, so its final empty-result
     * callback goes to the previous listener.
     */
    override fun startRead(mListener: IReadCardListener, timeoutMillis: Long) {
        mReadThread?.let {
            if (it.isAlive) {
                it.stopRead()
                it.interrupt()
                it.join()
                mReadThread = null
            }
        }
        this.mListener = mListener
        // With a timeout of 0 or less the poll loop never runs, and the listener gets the empty
        // result at once.
        mReadThread = ReadThread(timeoutMillis)
        mReadThread!!.start()
    }

    override fun stopRead() {
        mReadThread?.let {
            if (it.isAlive) {
                it.stopRead()
                it.interrupt()
                it.join()
                mReadThread = null
            }
        }
    }

    /*
     * 身份证读取线程
     */
    inner class ReadThread(
        private var readTime: Long
    ) : Thread() {
        /**
         * Cleared by stopRead and checked again after the loop, so a stopped read reports empty
         * even if a card was just found.
         */
        private var runFlag = true

        override fun run() {
            val startTime = System.currentTimeMillis()
            var idCard: IDCard? = null
            while (!this.isInterrupted && runFlag && System.currentTimeMillis() - startTime < readTime) {
                idCard = ioProtocol?.getIDCard()
                if (idCard != null)
                    break
                // Each pass polls once, then sleeps 100 ms; a readTime of 5000 allows at most
                // about 50 polls.
                try {
                    // A caught interrupt clears the interrupt flag, so the loop then ends through
                    // runFlag or the timeout.
                    sleep(100)
                } catch (exp: InterruptedException) {
                }
            }
            var path = ""
            if (runFlag && idCard != null) {
                var bitmap: Bitmap? = null
                try {
                    val img: ByteArray? = decodeWlt(idCard.wlt)
                    if (img != null) {
                        bitmap = BitmapFactory.decodeByteArray(img, 0, img.size)
                    }
                    // The name carries the current time, so each read writes a new file; the
                    // listener gets only this bare name, not the directory.
                    path = "currentHeadImg" + System.currentTimeMillis() + ".jpg"
                    val file = File(BASE_PIC_PATH, path)
                    if (file.exists())
                        file.delete()
                    val fileOutputStream = FileOutputStream(file)
                    // If decoding failed, bitmap is null and an empty file is still written and
                    // reported.
                    bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                    fileOutputStream.flush()
                    fileOutputStream.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // The callback runs on the read thread.
                mListener?.onReadResultCallback(idCard.name, idCard.idCardNo, bitmap, path)
            } else
                mListener?.onReadResultCallback("", "", null, "")
        }

        fun stopRead() {
            runFlag = false
        }
    }

    companion object {
        /**
         * If this directory is missing, FileOutputStream throws; the error is printed and the
         * callback still runs.
         */
        var BASE_PIC_PATH = Environment.getExternalStorageDirectory().path + "/DIYI/TakePic/"
    }
}
