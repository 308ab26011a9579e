/*
 * Turns a File into a Uri that other apps can open: from API 24 through FileProvider, earlier as a
 * plain file Uri. It also fills an Intent's data and type with the matching permission flags.
 */
package com.brirafen.dynetlib.tool

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

/**
 * 转换工具类
 */
object ProviderUtil {
    fun getUriForFile(context: Context, file: File): Uri {
        if (Build.VERSION.SDK_INT >= 24) {
            return getUriForFile24(context, file)
        }
        return Uri.fromFile(file)
    }

    fun getUriForFile24(context: Context, file: File): Uri {
        // The authority is packageName plus ".dyfileprovider", so the provider declared in the
        // manifest must use that same authority.
        return FileProvider.getUriForFile(context, context.packageName + ".dyfileprovider", file)
    }

    fun setIntentDataAndType(context: Context?, intent: Intent, type: String?, file: File, writeAble: Boolean) {
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // context must be non-null here; before API 24 it is never used.
            intent.setDataAndType(getUriForFile(context!!, file), type)
            if (writeAble) {
                // Write access is granted only on request, while read access is always granted on
                // API 24+.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), type)
        }
    }

}
