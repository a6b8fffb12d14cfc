package com.example.picencrypt

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.MutableState
import java.io.FileNotFoundException
import java.util.ArrayList
import kotlin.concurrent.thread

/**
 * Runs on a new thread and returns it. Images whose file can no longer be opened are removed from
 * the list.
 */
fun reloadImagesInBackground(
    images: ArrayList<PicEncrypt.MyImage>,
    context: Context,
    isShowProgress: MutableState<Boolean>,
    progress: MutableState<Float>,
    update: MutableState<Boolean>
) = thread {
    isShowProgress.value = true
    progress.value = 0f
    // Iterates backwards so that removing a missing file keeps the remaining indices valid.
    for (index in images.size - 1 downTo 0) {
        // Clear or a card's close can shrink the list while this runs; indices past it are skipped.
        val image = images.getOrNull(index) ?: continue
        try {
            image.reload()
        } catch (e: FileNotFoundException) {
            // Toasts need a looper, so show it on the main thread. The image leaves the list there
            // too, so that the list never shrinks while the screen is being drawn from it.
            Handler(Looper.getMainLooper()).post {
                images.remove(image)
                update.value = !update.value
                Toast.makeText(context, context.getString(R.string.file_not_found), Toast.LENGTH_SHORT)
                    .show()
            }
        }
        // With 4 images and none missing, index 3 gives 0.25 and index 0 gives 1.0.
        progress.value = (images.size - index).toFloat() / images.size
        update.value = !update.value
    }
    isShowProgress.value = false
}
