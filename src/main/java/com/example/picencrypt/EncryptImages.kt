/*
 * Encrypts the listed images by handing every argument unchanged to processImage with the ENCRYPT
 * process type.
 */
package com.example.picencrypt

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.picencrypt.utils.ImageScramble
import java.util.ArrayList

/**
 * This differs from decryptImages only in the process type, so changes to the shared pipeline
 * belong in processImage.
 */
fun encryptImages(
    context: Context,
    selectedAlgorithm: MutableState<Algorithm>,
    keyString: MutableState<String>,
    images: ArrayList<PicEncrypt.MyImage>,
    isShowProgress: MutableState<Boolean>,
    progress: MutableState<Float>,
    update: MutableState<Boolean>
) = processImage(
    context,
    selectedAlgorithm,
    keyString,
    images,
    isShowProgress,
    progress,
    update,
    ImageScramble.ProcessType.ENCRYPT
)
