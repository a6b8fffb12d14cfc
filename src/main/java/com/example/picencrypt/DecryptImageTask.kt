/*
 * Runs on a worker thread and has the image at index processed with DECRYPT, the current algorithm
 * and the key. It then flips update so composables reading that state recompose.
 */
package com.example.picencrypt

import androidx.compose.runtime.MutableState
import com.example.picencrypt.utils.ImageScramble

class DecryptImageTask(
    private val images: ArrayList<PicEncrypt.MyImage>,
    private val index: Int,
    private val selectedAlgorithm: MutableState<Algorithm>,
    private val keyString: MutableState<String>,
    private val update: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        images[index].process(
            selectedAlgorithm.value, ImageScramble.ProcessType.DECRYPT, keyString.value
        )
        update.value = !update.value
    }
}
