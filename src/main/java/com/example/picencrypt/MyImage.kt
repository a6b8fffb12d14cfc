package com.example.picencrypt

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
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
     * One picked image: its uri, the context it was loaded with, the bitmap as loaded and the current
     * one, which every action replaces and the card shows.
     */
    class MyImage(val uri: Uri, private val context: Context, private var loaded: Bitmap) {
        var thumbnail: Bitmap = loaded
            private set

        val filename: String
            get() = uri.lastPathSegment ?: uri.toString()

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

        fun rotate(degrees: Float = 180f) {
            val matrix = Matrix().apply { postRotate(degrees) }
            thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.width, thumbnail.height, matrix, false)
        }

        fun reset() {
            thumbnail = loaded
        }

        /**
         * Reads the uri again; the ContentResolver throws FileNotFoundException when it is gone.
         */
        fun reload() {
            loaded = Works.Depressurized.decode(uri, context) ?: throw FileNotFoundException(uri.toString())
            thumbnail = loaded
        }

        /**
         * Writes the current image back to its uri as PNG; true when it was written.
         */
        fun save(context: Context): Boolean = try {
            context.contentResolver.openOutputStream(uri, "wt")?.use {
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, it)
            } ?: false
        } catch (e: IOException) {
            false
        }

        fun save(index: Int): Boolean = save(context)
    }
}
