/*
 * Draws the app's image screen with Jetpack Compose and runs batch encryption or decryption on a
 * worker thread. PicEncryptContent gets every state holder from its caller and only reads or
 * forwards them to small action objects and functions. The images list and the update flag are the
 * shared state: work changes the list or its images, then flips update so the scopes that read it
 * rebuild. processImage checks the key for the selected algorithm on the calling thread, then
 * processes each image on a new thread while writing progress, isShowProgress and update. When the
 * loop ends it posts a completion toast to the main looper.
 */
package com.example.picencrypt

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.picencrypt.PicEncrypt.MyImage
import com.example.picencrypt.utils.ImageScramble
import kotlin.concurrent.thread
import kotlin.math.round
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders the main screen, whose controls call the action classes. The images list is a plain
 * ArrayList, so Compose does not see its changes; every mutation is followed by flipping update,
 * and the scopes that read update.value recompose.
 */
class PicEncryptContent(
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
    private val coroutineScope: CoroutineScope,
    private val isShowInfo: MutableState<Boolean>,
) {
    /**
     * Being an operator invoke, an instance is drawn by calling it like a function from the
     * caller's composition. All state comes from the constructor fields, so each recomposition
     * reads the current values of those holders.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Box stacks its children in the order written, each later one drawn over the earlier
        // ones. The order is: the scrolling list, then the floating buttons, then the key overlay,
        // then the info panel, which covers the rest when both overlays are on.
        Box (
            contentAlignment = Alignment.TopStart,
        ){
            // Reading the update flag makes this scope recompose whenever the images change
            update.value
            Spacer(modifier = Modifier.height(90.dp))
            // verticalScroll comes before padding, so the 150 dp bottom padding is part of the
            // scrolled content. This lets the last card scroll up clear of the floating buttons
            // drawn over the bottom corner. With no images only the picker button shows, and it is
            // centred vertically.
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(0.dp, 0.dp, 0.dp, 150.dp)
                    .pointerInput(null) {
                        // The pointerInput key is null, so this gesture block starts once and is
                        // not restarted when the Column recomposes. It keeps the focusManager it
                        // captured at that first start.
                        detectTapToClearFocus(focusManager)
                    },
                verticalArrangement = if (images.size > 0) Arrangement.Top else Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                update.value
                // Because this gap sits inside the scrolled Column, it scrolls away together with
                // the content.
                Spacer(modifier = Modifier.height(90.dp))
                // The Add icon in the floating column uses the same launcher. Picks made from
                // either place therefore arrive at the one activity-result callback that the
                // caller registered.
                Button(
                    onClick = LaunchImagePicker(launcher),
                    modifier = Modifier.padding(vertical = 5.dp),
                ) {
                    Text(text = "Select Images")
                }
                // The inline key settings get enableAutoFocus as the inverse of the overlay flag.
                // While the overlay shows its own SetMethodAndKey bound to the same keyString and
                // selectedAlgorithm, this copy is passed false.
                if (images.size > 0) {
                    SetMethodAndKey(
                        expanded = isDropdownMenuExpanded,
                        modifier = modifier,
                        keyString = keyString,
                        selectedAlgorithm = selectedAlgorithm,
                        focusManager = focusManager,
                        enableAutoFocus = !isShowMethodAndKeySettingOnTopLayer.value
                    )
                    // This is the first of three rows, each holding two 120 dp buttons spread
                    // evenly across the full width.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 5.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The lambda passes the MutableState holders themselves, not their values.
                        // The algorithm and key used are therefore the ones current when the work
                        // reads them, not the ones current when the button was drawn.
                        Button(
                            onClick = { encryptImages(context, selectedAlgorithm, keyString, images, isShowProgress, progress, update) },
                            modifier = Modifier.width(120.dp)
                        ) {
                            // All six buttons use the same sizes, black colour and bold weight;
                            // only the symbol and the label differ.
                            RBText(
                                symbolText = "\u26BF",
                                normalText = "Encrypt",
                                normalTextSize = 15.sp,
                                symbolTextSize = 20.sp,
                                symbolTextColor = Color.Black,
                                normalTextColor = Color.Black,
                                symbolTextWeight = FontWeight.Bold,
                                normalTextWeight = FontWeight.Bold
                            )
                        }
                        // Decrypt gets exactly the same holders as Encrypt, in the same order.
                        Button(
                            onClick = { decryptImages(context, selectedAlgorithm, keyString, images, isShowProgress, progress, update) },
                            modifier = Modifier.width(120.dp)
                        ) {
                            RBText(
                                symbolText = "\uD83D\uDD13",
                                normalText = "Decrypt",
                                normalTextSize = 15.sp,
                                symbolTextSize = 20.sp,
                                symbolTextColor = Color.Black,
                                normalTextColor = Color.Black,
                                symbolTextWeight = FontWeight.Bold,
                                normalTextWeight = FontWeight.Bold
                            )
                        }
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 5.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Rotate gets neither context nor the key or algorithm holders, so it
                        // cannot depend on the selected method.
                        Button(
                            onClick = { rotateImagesInBackground(images, isShowProgress, progress, update) },
                            modifier = Modifier.width(120.dp)
                        ) {
                            RBText(
                                symbolText = "\u21BB",
                                normalText = "Rotate",
                                normalTextSize = 15.sp,
                                symbolTextSize = 20.sp,
                                symbolTextColor = Color.Black,
                                normalTextColor = Color.Black,
                                symbolTextWeight = FontWeight.Bold,
                                normalTextWeight = FontWeight.Bold
                            )
                        }
                        // A batch started by processImage can still be running when Clear is
                        // pressed. Its loop then finds no entry through getOrNull and stops early.
                        Button(
                            onClick = { clearImages(images, update) },
                            modifier = Modifier.width(120.dp)
                        ) {
                            RBText(
                                symbolText = "\uD83D\uDDD1",
                                normalText = "Clear",
                                normalTextSize = 15.sp,
                                symbolTextSize = 20.sp,
                                symbolTextColor = Color.Black,
                                normalTextColor = Color.Black,
                                symbolTextWeight = FontWeight.Bold,
                                normalTextWeight = FontWeight.Bold
                            )
                        }
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 5.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Reset and Save receive the same isShowProgress and progress holders as
                        // the batch actions, so one progress row serves whichever of them writes
                        // those holders.
                        Button(
                            onClick = { reloadImagesInBackground(images, context, isShowProgress, progress, update) },
                            modifier = Modifier.width(120.dp)
                        ) {
                            RBText(
                                symbolText = "⭮",
                                normalText = "Reset",
                                normalTextSize = 15.sp,
                                symbolTextSize = 20.sp,
                                symbolTextColor = Color.Black,
                                normalTextColor = Color.Black,
                                symbolTextWeight = FontWeight.Bold,
                                normalTextWeight = FontWeight.Bold
                            )
                        }
                        // Unlike the lambdas above, StartSavingAction is constructed here and
                        // passed directly as the handler. A new instance is made on each
                        // recomposition, holding the references given at that time.
                        Button(
                            onClick = StartSavingAction(context, images, isShowProgress, progress, update),
                            modifier = Modifier.width(120.dp)
                        ) {
                            RBText(
                                symbolText = "\uD83D\uDCBE",
                                normalText = "Save",
                                normalTextSize = 15.sp,
                                symbolTextSize = 20.sp,
                                symbolTextColor = Color.Black,
                                normalTextColor = Color.Black,
                                symbolTextWeight = FontWeight.Bold,
                                normalTextWeight = FontWeight.Bold
                            )
                        }
                    }
                    // processImage sets isShowProgress to true when its thread starts and back to
                    // false after its loop ends. The bar and counter therefore show only during
                    // that span.
                    if (isShowProgress.value) {
                        Row(
                            modifier = Modifier
                                .padding(vertical = 5.dp)
                                .fillMaxWidth()
                                .height(30.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The indicator expects a fraction from 0 to 1. processImage writes
                            // (index + 1) / images.size, so after the second of four images the
                            // bar reads 0.5.
                            LinearProgressIndicator(
                                progress = progress.value,
                                modifier = Modifier
                                    .fillMaxWidth(0.8f)
                                    .padding(horizontal = 10.dp),
                            )
                            // While new images are still loading, the total is estimated from the progress
                            val total = if (newImageUriCount.value > 0) {
                                // images.size is an Int divided by a Float, so the division is in
                                // floating point. For example, 3 loaded images with progress 0.5
                                // give a total of round(6.0) = 6, and the label below reads
                                // round(6 × 0.5) = 3, shown as "3/6".
                                round(images.size / progress.value).toInt()
                            } else {
                                // With nothing left to load, the list size is the total. For
                                // example, 4 images at progress 0.75 show round(3.0) = 3, giving
                                // "3/4".
                                images.size
                            }
                            // The finished count is derived from the fraction instead of being
                            // stored, and round turns float error back into a whole number. For
                            // example, 3 × 0.33333334 rounds to 1.
                            Text(
                                text = "${round(total * progress.value).toInt()}/$total",
                                fontSize = 12.sp
                            )
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                    } else {
                        Spacer(modifier = Modifier.height(40.dp))
                    }
                    // Cards are built by position, and every card action captures an index rather
                    // than an image. After the list shrinks, the cards must recompose so their
                    // actions point at the right entries; reading update above is what causes
                    // that.
                    for (index in 0 until images.size) {
                        // Each card is 95% of the width with a 15 dp gap below. Its background
                        // colour is picked again on each recomposition from the system dark-theme
                        // setting.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth(0.95f)
                                .padding(0.dp, 0.dp, 0.dp, 15.dp)
                                .clip(RoundedCornerShape(20.dp))
                                .background(
                                    color = if (isSystemInDarkTheme()) Color(50, 50, 50) else Color(
                                        245,
                                        240,
                                        242
                                    )
                                ),
                            verticalArrangement = Arrangement.SpaceEvenly,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Two full-size columns overlap in this Box. The image column has 50
                            // dp of right padding, which leaves a strip for the icon column
                            // aligned to the end.
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                            ) {
                                Column(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(0.dp, 0.dp, 50.dp, 0.dp),
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // ImageFilenameText is constructed and then immediately
                                    // invoked inside this composition. SelectionContainer lets the
                                    // user select and copy its text.
                                    SelectionContainer {
                                        ImageFilenameText(images, index, update)()
                                    }
                                    // Only the image's thumbnail Bitmap is drawn here, and
                                    // asImageBitmap is called on it each time the card recomposes.
                                    Image(
                                        bitmap = images[index].thumbnail.asImageBitmap(),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .padding(15.dp, 0.dp, 15.dp, 10.dp)
                                            .clip(RoundedCornerShape(10.dp))
                                    )
                                }
                                Column(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(horizontal = 10.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.End
                                ) {
                                    // Each icon sits in a Row clipped to a circle, so the
                                    // clickable ripple is round. clickable is placed before
                                    // padding, so the 10 dp of padding counts as part of the touch
                                    // area.
                                    Row(
                                        modifier = Modifier
                                            .clip(CircleShape)
                                    ) {
                                        Icon(
                                            imageVector = Icons.Rounded.Close,
                                            contentDescription = null,
                                            modifier = Modifier
                                                .clickable(onClick = RemoveImageAction(images, index, update))
                                                .padding(10.dp),
                                        )
                                    }
                                    // ShowMethodAndKeySettingAction receives the overlay flag.
                                    // Setting that flag is what makes the Box show the key overlay
                                    // further down.
                                    Row(
                                        modifier = Modifier
                                            .clip(CircleShape)
                                    ) {
                                        Icon(
                                            imageVector = Icons.Rounded.Settings,
                                            contentDescription = null,
                                            modifier = Modifier
                                                .clickable(onClick = ShowMethodAndKeySettingAction(isShowMethodAndKeySettingOnTopLayer, update))
                                                .padding(10.dp)
                                        )
                                    }
                                    Row(
                                        modifier = Modifier
                                            .clip(CircleShape)
                                    ) {
                                        // The per-card Decrypt and Encrypt icons get the same
                                        // context, algorithm and key holders as the batch buttons,
                                        // plus this card's index.
                                        Icon(
                                            imageVector = Icons.Rounded.ArrowBack,
                                            contentDescription = null,
                                            modifier = Modifier
                                                .clickable(onClick = DecryptImageClickAction(context, selectedAlgorithm, keyString, images, index, update))
                                                .padding(10.dp)
                                        )
                                    }
                                    Row(
                                        modifier = Modifier
                                            .clip(CircleShape)
                                    ) {
                                        Icon(
                                            imageVector = Icons.Rounded.ArrowForward,
                                            contentDescription = null,
                                            modifier = Modifier
                                                .clickable(onClick = EncryptImageClickAction(context, selectedAlgorithm, keyString, images, index, update))
                                                .padding(10.dp)
                                        )
                                    }
                                    Row(
                                        modifier = Modifier
                                            .clip(CircleShape)
                                    ) {
                                        // The rotate and save icons use drawable resources instead
                                        // of vector icons from Icons.
                                        Icon(
                                            painter = painterResource(R.drawable.crop_rotate_119243),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .clickable(onClick = RotateImageAction(images, index, update))
                                                .padding(10.dp)
                                        )
                                    }
                                    Row(
                                        modifier = Modifier
                                            .clip(CircleShape)
                                    ) {
                                        Icon(
                                            imageVector = Icons.Rounded.Refresh,
                                            contentDescription = null,
                                            modifier = Modifier
                                                .clickable(onClick = ReloadImageAction(images, index, update))
                                                .padding(10.dp)
                                        )
                                    }
                                    Row(
                                        modifier = Modifier
                                            .clip(CircleShape)
                                    ) {
                                        // ShowSavingToast receives no update holder, so it has no
                                        // way to flip the recomposition flag.
                                        Icon(
                                            painter = painterResource(R.drawable.import_download_icon_176152),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .clickable(onClick = ShowSavingToast(context, images, index))
                                                .padding(10.dp)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The floating column fills the Box with 30 dp of padding and aligns its content to
            // the bottom end. Because it is written after the list, it is drawn above the cards.
            if (images.size > 0) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(30.dp),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.End,
                ) {
                    // The alpha of 255 makes this background fully opaque, so the cards beneath do
                    // not show through the button.
                    Row(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(Color(149, 117, 205, 255)),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Add,
                            contentDescription = null,
                            modifier = Modifier
                                .width(40.dp)
                                .height(40.dp)
                                .clickable(onClick = LaunchImagePicker(launcher))
                        )
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    Row(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(Color(149, 117, 205, 255)),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Scrolling a ScrollState is a suspend call, so ScrollToTopAction is given
                        // the coroutineScope along with the scrollState.
                        Icon(
                            imageVector = Icons.Rounded.KeyboardArrowUp,
                            contentDescription = null,
                            modifier = Modifier
                                .width(40.dp)
                                .height(40.dp)
                                .clickable(onClick = ScrollToTopAction(coroutineScope, scrollState))
                        )
                    }
                }
            }
            // The overlay's background is black at alpha 180 out of 255, which dims the screen
            // behind it. A click anywhere on the dimmed area calls DismissMethodAndKeySetting with
            // the overlay flag.
            if (isShowMethodAndKeySettingOnTopLayer.value) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = Color(0, 0, 0, 180))
                        .clickable(onClick = DismissMethodAndKeySetting(isShowMethodAndKeySettingOnTopLayer)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // No enableAutoFocus argument is passed here, so this copy uses the
                    // parameter's default value.
                    SetMethodAndKey(
                        expanded = isDropdownMenuExpanded,
                        modifier = modifier,
                        keyString = keyString,
                        selectedAlgorithm = selectedAlgorithm,
                        focusManager = focusManager,
                    )
                }
            }
            // The info panel is drawn last, so when both flags are set it covers the key overlay
            // as well.
            if (isShowInfo.value) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = Color(0, 0, 0, 180))
                        // Consumes clicks so the content below the overlay cannot be touched
                        .clickable(enabled = false, onClick = DoNothing),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The panel is 80% of the width, with rounded corners and a background that
                    // depends on the theme.
                    Column(
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .fillMaxWidth(0.8f)
                            .background(color = if (isSystemInDarkTheme()) Color(50, 50, 50) else Color(250, 250, 250)),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Box (
                            contentAlignment = Alignment.TopCenter
                        ) {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.End,
                            ) {
                                Row(modifier = Modifier.clip(CircleShape)) {
                                    Icon(
                                        imageVector = Icons.Default.Close,
                                        contentDescription = null,
                                        modifier = Modifier
                                            .clickable(onClick = DismissInfoAction(isShowInfo))
                                            .padding(10.dp),
                                    )
                                }
                            }
                        }
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Image(
                                painter = painterResource(R.mipmap.ic_launcher_foreground),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(0.dp, 0.dp, 0.dp, 10.dp)
                                    .size(80.dp),
                                contentScale = ContentScale.Crop,
                            )
                            Text(
                                text = stringResource(R.string.app_name),
                                modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp)
                            )
                            // The version is read from PackageManager for the app's own package
                            // name with flags set to 0. The lookup runs again each time this panel
                            // recomposes.
                            Text(
                                text = "v" + context.packageManager.getPackageInfo(context.packageName, 0).versionName,
                                modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp)
                            )
                            Spacer(modifier = Modifier.height(10.dp))
                        }
                    }
                }
            }
        }
    }

    /**
     * The picker is opened through the caller's launcher with ACTION_GET_CONTENT for any image
     * MIME type. Its result is delivered to whatever callback that launcher was registered with.
     */
    private fun launchImagePicker() {
        launcher.launch(
            Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "image/*"
                // With EXTRA_ALLOW_MULTIPLE, the result can carry several picks in ClipData
                // instead of a single data Uri.
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
        )
    }

    /**
     * This is the single-image form of processImage, run on the calling thread with no progress
     * reporting: it applies the same key test and toasts, processes one image, then flips update
     * once. index must be within images, or images[index] throws IndexOutOfBoundsException.
     */
    private fun processSingleImage(index: Int, processType: ImageScramble.ProcessType) {
        // && binds tighter than ||, so this reads: TOMATO with a bad tomato key, or either
        // PIC_ENCRYPT algorithm with a bad PicEncrypt key. For any other Algorithm value, neither
        // key check runs.
        if (selectedAlgorithm.value == Algorithm.TOMATO && !checkTomatoKeyValidity(keyString.value) ||
            (selectedAlgorithm.value == Algorithm.PIC_ENCRYPT_ROW || selectedAlgorithm.value == Algorithm.PIC_ENCRYPT_ROW_AND_COLUMN) && !checkPicEncryptKeyValidity(keyString.value)) {
            Toast.makeText(
                context,
                if (selectedAlgorithm.value == Algorithm.TOMATO) context.getString(R.string.invalid_tomato_key_toast) else context.getString(R.string.invalid_picencrypt_key_toast),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // The algorithm and key are read at this moment, so the image is processed with whatever
        // is selected when the icon is clicked.
        images[index].process(selectedAlgorithm.value, processType, keyString.value)
        update.value = !update.value
    }
}

/**
 * Checks the key, then runs the whole batch on a worker thread, for encryptImages and decryptImages,
 * which the screen's Encrypt and Decrypt buttons call.
 */
fun processImage(
    context: Context,
    selectedAlgorithm: MutableState<Algorithm>,
    keyString: MutableState<String>,
    images: ArrayList<MyImage>,
    isShowProgress: MutableState<Boolean>,
    progress: MutableState<Float>,
    update: MutableState<Boolean>,
    processType: ImageScramble.ProcessType
) {
    // This is the same test as in processSingleImage. It runs on the caller's thread before any
    // work starts, so a bad key shows a toast and no worker thread is created.
    if (selectedAlgorithm.value == Algorithm.TOMATO && !checkTomatoKeyValidity(keyString.value) ||
        (selectedAlgorithm.value == Algorithm.PIC_ENCRYPT_ROW || selectedAlgorithm.value == Algorithm.PIC_ENCRYPT_ROW_AND_COLUMN) && !checkPicEncryptKeyValidity(keyString.value)) {
        Toast.makeText(
            context,
            if (selectedAlgorithm.value == Algorithm.TOMATO) context.getString(R.string.invalid_tomato_key_toast) else context.getString(R.string.invalid_picencrypt_key_toast),
            Toast.LENGTH_LONG
        ).show()
        return
    }
    // ENCRYPT shows the start-encryption message; any other processType shows the start-decryption
    // message.
    Toast.makeText(
        context,
        if (processType == ImageScramble.ProcessType.ENCRYPT) context.getString(R.string.start_encryption) else context.getString(R.string.start_decryption),
        Toast.LENGTH_SHORT
    ).show()
    // kotlin.concurrent.thread starts the new thread at once, and processImage returns without
    // waiting for the batch to finish.
    thread {
        isShowProgress.value = true
        // progress is reset to 0 before the loop, so the bar does not begin from the last batch's
        // final value.
        progress.value = 0F
        // The loop bound is fixed when the thread starts, before any image is processed.
        // Clear or a card's close can shrink the list meanwhile; the batch then ends early.
        val count = images.size
        for (index in 0 until count) {
            // getOrNull gives null once the index passes the end of a shrunken list; the safe call
            // then yields null and the elvis breaks. The algorithm and key are read again for each
            // image, so changing them during a batch affects the images still to come.
            images.getOrNull(index)?.process(selectedAlgorithm.value, processType, keyString.value) ?: break
            // The fraction divides by the list's current size, not by count. For example, if 4
            // images start and 2 more are added after the first, then after the second image the
            // value is 2 / 6 ≈ 0.33.
            progress.value = (index + 1).toFloat() / images.size
            // update is flipped after every image, so each finished thumbnail redraws without
            // waiting for the whole batch.
            update.value = !update.value
        }
        // The row is hidden after the loop ends, whether it ran through every image or broke
        // early.
        isShowProgress.value = false
        // The toast is shown on the main thread, which has a looper, so this thread can end.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(
                context,
                if (processType == ImageScramble.ProcessType.ENCRYPT) context.getString(R.string.encryption_completed) else context.getString(R.string.decryption_completed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
