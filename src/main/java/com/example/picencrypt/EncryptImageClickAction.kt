/*
 * Does the same as the decrypt click action, but with the encryption toast and task. It rejects a
 * bad TOMATO or PIC_ENCRYPT key with a long toast. Otherwise it starts EncryptImageTask on a new
 * thread, passing the shared state objects rather than their current values.
 */
package com.example.picencrypt

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlin.concurrent.thread

class EncryptImageClickAction(
    private val context: Context,
    private val selectedAlgorithm: MutableState<Algorithm>,
    private val keyString: MutableState<String>,
    private val images: ArrayList<PicEncrypt.MyImage>,
    private val index: Int,
    private val update: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The key error takes priority, so no thread is started and the image is left unchanged
        // when the key fails its check.
        if (
            (selectedAlgorithm.value == Algorithm.TOMATO && !checkTomatoKeyValidity(keyString.value)) ||
            (selectedAlgorithm.value in arrayOf(
                Algorithm.PIC_ENCRYPT_ROW,
                Algorithm.PIC_ENCRYPT_ROW_AND_COLUMN
            ) && !checkPicEncryptKeyValidity(keyString.value))
        ) {
            Toast.makeText(
                context,
                if (selectedAlgorithm.value == Algorithm.TOMATO)
                    context.getString(R.string.invalid_tomato_key_toast)
                else
                    context.getString(R.string.invalid_picencrypt_key_toast),
                Toast.LENGTH_LONG
            ).show()
        } else {
            Toast.makeText(
                context, context.getString(R.string.start_encryption),
                Toast.LENGTH_SHORT
            ).show()
            thread(
                block = EncryptImageTask(
                    images, index, selectedAlgorithm, keyString, update
                )
            )
        }
    }
}
