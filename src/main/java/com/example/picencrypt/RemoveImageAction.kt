/*
 * Removes the image at index and flips update; every later image shifts down one index.
 */
package com.example.picencrypt

import androidx.compose.runtime.MutableState

class RemoveImageAction(
    private val images: ArrayList<PicEncrypt.MyImage>,
    private val index: Int,
    private val update: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        images.removeAt(index)
        update.value = !update.value
    }
}
