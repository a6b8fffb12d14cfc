/*
 * Shows a short start-saving toast, then passes the images list and index to SaveImageTask, which
 * runs on a new thread.
 */
package com.example.picencrypt

import android.content.Context
import android.widget.Toast
import com.example.picencrypt.PicEncrypt.MyImage
import kotlin.concurrent.thread

// 开始保存文件 将文件保存与恢复至原位操作拆分到另一个线程 避免阻塞ui线程
class ShowSavingToast(
    private val context: Context,
    private val images: ArrayList<MyImage>,
    private val index: Int
) : () -> Unit {
    /**
     * invoke returns immediately and does not wait for the saving thread to finish.
     */
    override fun invoke() {
        Toast.makeText(context, context.getString(R.string.start_saving), Toast.LENGTH_SHORT)
            .show()
        // 开始保存文件 将文件保存与恢复至原位操作拆分到另一个线程 避免阻塞ui线程
        thread(block = SaveImageTask(images, index, context))
    }
}
