/*
 * Shows a short toast, then runs SaveImagesRunnable on a new thread so the UI thread is not
 * blocked. The runnable shares isShowProgress, progress and update, showing the bar, advancing it
 * per image and hiding it at the end.
 */
package com.example.picencrypt

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlin.concurrent.thread

class StartSavingAction(
    private val context: Context,
    private val images: ArrayList<PicEncrypt.MyImage>,
    private val isShowProgress: MutableState<Boolean>,
    private val progress: MutableState<Float>,
    private val update: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(
            context, context.getString(R.string.start_saving),
            Toast.LENGTH_SHORT
        ).show()
        thread(
            block = SaveImagesRunnable(
                images, context, isShowProgress, progress, update
            )
        )
    }
}
