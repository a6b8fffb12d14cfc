/*
 * Sets the flag that puts the method and key settings on the top layer, then toggles update to
 * force recomposition.
 */
package com.example.picencrypt

import androidx.compose.runtime.MutableState

class ShowMethodAndKeySettingAction(
    private val isShowMethodAndKeySettingOnTopLayer: MutableState<Boolean>,
    private val update: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isShowMethodAndKeySettingOnTopLayer.value = true
        update.value = !update.value // 必须要更新，否则多高级设置界面不显示
    }
}
