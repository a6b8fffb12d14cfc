package com.example.picencrypt

import android.content.Context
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
            images[index].save(index)
            // Fraction saved so far. With 4 images, after the second save: 2 / 4 = 0.5.
            progress.value = (index + 1).toFloat() / images.size
            update.value = !update.value // 必须要更新，否则不显示保存文件的进度
        }
        isShowProgress.value = false
        // A toast shown from a non-main thread needs a Looper; loop() then blocks to handle its
        // messages.
        Looper.prepare()
        Toast.makeText(
            context, context.getString(R.string.succeeded_save_image_toast),
            Toast.LENGTH_LONG
        ).show()
        Looper.loop()
    }
}
