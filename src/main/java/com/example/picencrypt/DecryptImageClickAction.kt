/*
 * Checks the key for the selected algorithm when clicked, then either shows a long toast naming
 * the key error or announces decryption and starts DecryptImageTask on a new thread. The same
 * MutableState objects are handed to the task, so it reads the algorithm and key when it runs, not
 * at click time, and its flip of update is what redraws the card.
 */
package com.example.picencrypt

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlin.concurrent.thread

class DecryptImageClickAction(
    private val context: Context,
    private val selectedAlgorithm: MutableState<Algorithm>,
    private val keyString: MutableState<String>,
    private val images: ArrayList<PicEncrypt.MyImage>,
    private val index: Int,
    private val update: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only TOMATO and the two PIC_ENCRYPT algorithms have their keys checked; any other
        // algorithm goes straight to decryption.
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
                context,
                context.getString(R.string.start_decryption),
                Toast.LENGTH_SHORT
            ).show()
            thread(
                block = DecryptImageTask(
                    images, index, selectedAlgorithm, keyString, update
                )
            )
        }
    }
}
