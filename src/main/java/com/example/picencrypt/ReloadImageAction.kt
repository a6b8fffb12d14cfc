/*
 * Reloads the image at index, then flips update so composables reading that state recompose.
 */
package com.example.picencrypt

import androidx.compose.runtime.MutableState

class ReloadImageAction(
    private val images: ArrayList<PicEncrypt.MyImage>,
    private val index: Int,
    private val update: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        images[index].reload()
        update.value = !update.value
    }
}
