/*
 * Empties the image list, then flips the update flag so observers redraw.
 */
package com.example.picencrypt

import androidx.compose.runtime.MutableState
import java.util.ArrayList

fun clearImages(images: ArrayList<PicEncrypt.MyImage>, update: MutableState<Boolean>) {
    images.clear()
    update.value = !update.value
}
