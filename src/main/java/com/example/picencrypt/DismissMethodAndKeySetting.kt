/*
 * Hides the method and key setting layer by clearing its shared state flag.
 */
package com.example.picencrypt

import androidx.compose.runtime.MutableState

class DismissMethodAndKeySetting(private val isShowMethodAndKeySettingOnTopLayer: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        isShowMethodAndKeySettingOnTopLayer.value = false
    }
}
