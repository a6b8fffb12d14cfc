/*
 * Scrolls the shared ScrollState back to position 0 with an 800 ms tween animation.
 */
package com.example.picencrypt

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollToTopAction(
    private val coroutineScope: CoroutineScope,
    private val scrollState: ScrollState
) : () -> Unit {
    override fun invoke() {
        // animateScrollTo suspends, so it must run inside a coroutine.
        coroutineScope.launch {
            scrollState.animateScrollTo(0, tween(800))
        }
    }
}
