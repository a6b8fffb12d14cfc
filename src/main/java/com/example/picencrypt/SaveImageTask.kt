package com.example.picencrypt

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

class SaveImageTask(
    private val images: ArrayList<PicEncrypt.MyImage>,
    private val index: Int,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // res is false when saving failed. It selects which toast is shown.
        val res = images[index].save(index)
        // This runs on a worker thread, so the toast is shown on the main thread's Looper.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(
                context, if (res) context.getString(R.string.succeeded_save_image_toast)
                else context.getString(R.string.failed_save_image_toast), Toast.LENGTH_SHORT
            ).show()
        }
    }
}
