/*
 * A no-op callback for any place that requires a () -> Unit.
 */
package com.example.picencrypt

object DoNothing : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
