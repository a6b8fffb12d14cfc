package com.example.picencrypt

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.MutableState

class SaveImagesRunnable(
    private val images: ArrayList<PicEncrypt.MyImage>,
    private val context: Context,
    private val isShowProgress: MutableState<Boolean>,
    private val progress: MutableState<Float>,
    private val update: MutableState<Boolean>
) : () -> Unit {
    /**
     * Runs on a worker thread. With an empty list, progress stays 0 and the success toast still
     * shows.
     */
    override fun invoke() {
        isShowProgress.value = true
        progress.value = 0.0f
        for (index in images.indices) {
            // Clear or a card's close can shrink the list while this runs; saving then ends early.
            images.getOrNull(index)?.save(index) ?: break
            // Fraction saved so far. With 4 images, after the second save: 2 / 4 = 0.5.
            progress.value = (index + 1).toFloat() / images.size
            update.value = !update.value // 必须要更新，否则不显示保存文件的进度
        }
        isShowProgress.value = false
        // A toast needs a Looper, so it is shown on the main thread and this thread can end.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(
                context, context.getString(R.string.succeeded_save_image_toast),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
