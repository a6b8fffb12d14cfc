/*
 * Tap handler for a pointer input scope that clears the current focus on each tap.
 */
package com.example.picencrypt

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * It suspends inside detectTapGestures, so it must be run from a pointerInput block.
 */
suspend fun PointerInputScope.detectTapToClearFocus(focusManager: FocusManager) {
    detectTapGestures(onTap = { focusManager.clearFocus() })
}
