package com.example.picencrypt

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.OpenableColumns
import com.example.picencrypt.utils.BlockScramble
import com.example.picencrypt.utils.ImageScramble
import com.example.picencrypt.utils.PerPixelScramble
import com.example.picencrypt.utils.PicEncryptRowColumnScramble
import com.example.picencrypt.utils.PicEncryptRowScramble
import com.example.picencrypt.utils.RowPixelScramble
import com.example.picencrypt.utils.TomatoScramble
import java.io.FileNotFoundException
import java.io.IOException

object PicEncrypt {
    /**
     * One picked image: its uri, the context it was loaded with and the current bitmap, which every
     * action replaces and the card shows.
     */
    class MyImage(val uri: Uri, private val context: Context, thumbnail: Bitmap) {
        var thumbnail: Bitmap = thumbnail
            private set

        /**
         * The picked file's name as the ContentResolver gives it, else the uri's last path segment.
         */
        val filename: String by lazy {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
                ?: uri.lastPathSegment ?: uri.toString()
        }

        fun process(algorithm: Algorithm, processType: ImageScramble.ProcessType, key: String) {
            val pixels = IntArray(thumbnail.width * thumbnail.height)
            thumbnail.getPixels(pixels, 0, thumbnail.width, 0, 0, thumbnail.width, thumbnail.height)
            val image = ImageScramble.Image(pixels, thumbnail.width, thumbnail.height)
            val result = when (algorithm) {
                Algorithm.TOMATO -> TomatoScramble(image, key.toDouble())
                Algorithm.BLOCK -> BlockScramble(image, key)
                Algorithm.ROW_PIXEL -> RowPixelScramble(image, key)
                Algorithm.PER_PIXEL -> PerPixelScramble(image, key)
                Algorithm.PIC_ENCRYPT_ROW -> PicEncryptRowScramble(image, key.toDouble())
                Algorithm.PIC_ENCRYPT_ROW_AND_COLUMN -> PicEncryptRowColumnScramble(image, key.toDouble())
            }.process(processType)
            thumbnail = Bitmap.createBitmap(result.pixels, result.width, result.height, Bitmap.Config.ARGB_8888)
        }

        fun rotate(degrees: Float) {
            val matrix = Matrix().apply { postRotate(degrees) }
            thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.width, thumbnail.height, matrix, false)
        }

        /**
         * Reads the uri again; the ContentResolver throws FileNotFoundException when it is gone.
         */
        fun reload() {
            thumbnail = Works.Decoder.decode(uri, context) ?: throw FileNotFoundException(uri.toString())
        }

        /**
         * Writes the current image back to its uri as PNG; true when it was written.
         */
        fun save(index: Int): Boolean = try {
            context.contentResolver.openOutputStream(uri, "wt")?.use {
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, it)
            } ?: false
        } catch (e: IOException) {
            false
        }
    }
}
