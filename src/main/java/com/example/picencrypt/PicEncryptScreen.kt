/*
 * Builds the main screen as a Material 3 Scaffold: the top bar shows the app name from resources,
 * and the body comes from PicEncryptContent. The class has no logic of its own. Every constructor
 * value is created by the caller and passed on unchanged, so a write to one of these MutableState
 * objects from either slot is seen by the other and by the caller, and drives recomposition.
 * isShowInfo is the only value handed to both the top bar and the content.
 */
package com.example.picencrypt

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import com.example.picencrypt.PicEncrypt.MyImage
import kotlinx.coroutines.CoroutineScope

/**
 * The screen only holds references, so the same state instances must be supplied across
 * recompositions for the UI state to persist.
 */
class PicEncryptScreen(
    private val isShowInfo: MutableState<Boolean>,
    private val images: ArrayList<MyImage>,
    private val modifier: Modifier,
    private val scrollState: ScrollState,
    private val isShowMethodAndKeySettingOnTopLayer: MutableState<Boolean>,
    private val update: MutableState<Boolean>,
    private val focusManager: FocusManager,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val isDropdownMenuExpanded: MutableState<Boolean>,
    private val keyString: MutableState<String>,
    private val selectedAlgorithm: MutableState<Algorithm>,
    private val context: Context,
    private val isShowProgress: MutableState<Boolean>,
    private val progress: MutableState<Float>,
    private val newImageUriCount: MutableState<Int>,
    private val coroutineScope: CoroutineScope
) : @Composable () -> Unit {
    /**
     * PicEncryptContent(...) returns something callable with the padding, and it is called at once
     * with innerPadding so the body is laid out below the top bar rather than under it.
     */
    @Composable
    override fun invoke() = Scaffold(
        topBar = {
            PicEncryptTopBar(
                isShowInfo = isShowInfo,
                title = { Text(text = stringResource(R.string.app_name)) },
                navigationIcon = {}
            )
        },
        content = { innerPadding ->
            PicEncryptContent(
                images = images,
                modifier = modifier,
                scrollState = scrollState,
                isShowMethodAndKeySettingOnTopLayer = isShowMethodAndKeySettingOnTopLayer,
                update = update,
                focusManager = focusManager,
                launcher = launcher,
                isDropdownMenuExpanded = isDropdownMenuExpanded,
                keyString = keyString,
                selectedAlgorithm = selectedAlgorithm,
                context = context,
                isShowProgress = isShowProgress,
                progress = progress,
                newImageUriCount = newImageUriCount,
                coroutineScope = coroutineScope,
                isShowInfo = isShowInfo
            )(innerPadding)
        }
    )
}
