/*
 * Shows the filename of the image at index as small padded text. Reading update.value subscribes
 * this composable to that state, so every flip by a task or action recomposes it and reads the
 * filename again.
 */
package com.example.picencrypt

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ImageFilenameText(
    private val images: ArrayList<PicEncrypt.MyImage>,
    private val index: Int,
    private val update: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        val filename = images[index].filename
        update.value // 必须要先call一次，才能在保存文件时更新进度等
        Text(
            modifier = Modifier.padding(horizontal = 15.dp, vertical = 10.dp),
            text = filename, fontSize = 12.sp
        )
    }
}
