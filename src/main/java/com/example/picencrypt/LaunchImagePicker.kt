/*
 * Opens the system content picker for any image type, with multiple selection allowed, through a
 * Compose activity-result launcher whose callback receives the chosen images.
 */
package com.example.picencrypt

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

fun launchImagePicker(launcher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
        type = "image/*"
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    }
    launcher.launch(intent)
}

/**
 * This builds the same intent as launchImagePicker, but as a function object it can be passed
 * wherever a () -> Unit is expected.
 */
class LaunchImagePicker(private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>) :
    () -> Unit {
    override fun invoke() {
        with(Intent(Intent.ACTION_GET_CONTENT)) {
            type = "image/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            launcher.launch(this)
        }
    }
}
