package com.example.picencrypt

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.IOException

object Works {
    object Decoder {
        /**
         * Decodes the picked image; null when it cannot be opened or is no image.
         */
        fun fromUri(uri: Uri, context: Context): PicEncrypt.MyImage? = try {
            decode(uri, context)?.let { PicEncrypt.MyImage(uri, context, it) }
        } catch (e: IOException) {
            null
        }

        fun decode(uri: Uri, context: Context): Bitmap? =
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    }
}
