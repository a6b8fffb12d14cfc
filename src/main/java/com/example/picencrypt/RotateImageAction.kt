/*
 * Asks the image at index to rotate by 180.0f, then flips update so its readers recompose.
 */
package com.example.picencrypt

import androidx.compose.runtime.MutableState

class RotateImageAction(
    private val images: ArrayList<PicEncrypt.MyImage>,
    private val index: Int,
    private val update: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        images[index].rotate(180.0f)
        update.value = !update.value
    }
}
