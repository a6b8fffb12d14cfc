package com.example.picencrypt

import androidx.compose.runtime.MutableState
import java.util.ArrayList
import kotlin.concurrent.thread

/**
 * Runs on a new thread. With 4 images, progress reads 0.25, 0.5, 0.75 and 1.0, and update flips
 * after each.
 */
fun rotateImagesInBackground(
    images: ArrayList<PicEncrypt.MyImage>,
    isShowProgress: MutableState<Boolean>,
    progress: MutableState<Float>,
    update: MutableState<Boolean>
) = thread {
    isShowProgress.value = true
    progress.value = 0f
    for (index in 0 until images.size) {
        // Clear or a card's close can shrink the list while this runs; the batch then ends early.
        images.getOrNull(index)?.rotate(180F) ?: break
        progress.value = (index + 1).toFloat() / images.size
        update.value = !update.value
    }
    isShowProgress.value = false
}
