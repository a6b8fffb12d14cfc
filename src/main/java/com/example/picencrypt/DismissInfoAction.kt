/*
 * Closes the info display by setting its shared flag to false.
 */
package com.example.picencrypt

import androidx.compose.runtime.MutableState

class DismissInfoAction(
    private val isShowInfo: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isShowInfo.value = false
    }
}
