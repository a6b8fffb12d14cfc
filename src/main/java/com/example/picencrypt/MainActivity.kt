/*
 * An activity whose Compose screen loads picked images and lets the user choose an encryption
 * algorithm and key. onCreate shows PicEncrypt, which holds the screen's state in remembered
 * holders and registers a picker-result handler. That handler collects the returned uris, decodes
 * them on a worker thread with Works.Decoder.fromUri, and posts each new image back to the main
 * thread. All the state holders go to PicEncryptScreen, whose result is invoked at once to draw
 * the screen. SetMethodAndKey draws the algorithm menu and key field that write into that shared
 * state, and the two check functions test key text against numeric ranges.
 */
package com.example.picencrypt

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.picencrypt.PicEncrypt.MyImage
import com.example.picencrypt.ui.theme.PicEncryptTheme
import kotlin.concurrent.thread

/**
 * The activity does nothing beyond installing PicEncrypt as its content, so every piece of screen
 * state lives in the composables below.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { PicEncrypt() }
    }
}

/**
 * Used as the key text for every algorithm except TOMATO when one is picked from the menu; 0.666
 * passes both range checks below.
 */
const val defaultOtherKey = 0.666
/**
 * Its text "1" is the starting key, since TOMATO is the starting algorithm; it lies inside the
 * TOMATO range (0, 1.618] but outside the PicEncrypt range, which excludes 1.0.
 */
const val defaultTomatoKey: Int = 1
/**
 * Picks the decimal keyboard in SetMethodAndKey for TOMATO and both PIC_ENCRYPT variants, while
 * the other algorithms get a text keyboard.
 */
fun isTomatoOrPicEncryptAlgorithm(algorithm: Algorithm): Boolean =
    algorithm == Algorithm.TOMATO || algorithm == Algorithm.PIC_ENCRYPT_ROW || algorithm == Algorithm.PIC_ENCRYPT_ROW_AND_COLUMN

fun checkTomatoKeyValidity(key: String): Boolean =
    try {
        key.toDouble()
        key.toDouble() > 0.0 && key.toDouble() <= 1.618
    } catch (e: NumberFormatException) {
        false
    }

/**
 * Both ends are excluded here: "0.666" passes, but "1" and "0" fail, and unparsable text returns
 * false through the caught exception.
 */
fun checkPicEncryptKeyValidity(key: String): Boolean =
    try {
        key.toDouble()
        key.toDouble() > 0.0 && key.toDouble() < 1.0
    } catch (e: NumberFormatException) {
        false
    }

/**
 * Every holder is created with remember, so values survive recomposition, and the same holder
 * objects are handed to the screen so both sides read and write one copy.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PicEncrypt(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Remembered, so that a recomposition keeps the loaded images.
    val images = remember { ArrayList<MyImage>() }
    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    // Counts only the images actually added in the current batch, so skipped duplicates and failed
    // decodes leave it unchanged; it returns to 0 once the batch ends.
    val newImageUriCount = remember { mutableStateOf(0) }
    val progress = remember { mutableStateOf(0f) }
    val isShowProgress = remember { mutableStateOf(false) }
    val isShowMethodAndKeySettingOnTopLayer = remember { mutableStateOf(false) }
    val isShowInfo = remember { mutableStateOf(false) }
    val update = remember { mutableStateOf(true) }
    val selectedAlgorithm = remember { mutableStateOf(Algorithm.TOMATO) }
    val isDropdownMenuExpanded = remember { mutableStateOf(false) }
    // Starts as "1" to match the initial TOMATO selection.
    val keyString = remember { mutableStateOf(defaultTomatoKey.toString()) }
    // With the generic StartActivityForResult contract, the result Intent has to be unpacked by
    // hand below.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult: ActivityResult ->
        val singleUri = activityResult.data?.data
        // A single pick arrives in data and a multiple pick in clipData, which is read only when
        // data is null; a cancelled or empty result leaves the list empty.
        val uris = arrayListOf<Uri>()
        if (singleUri == null) {
            val clip = activityResult.data?.clipData
            if (clip != null) {
                for (i in 0..<clip.itemCount) {
                    uris.add(clip.getItemAt(i).uri)
                }
            }
        } else {
            uris.add(singleUri)
        }
        // With no uris there is no toast and no thread, so nothing changes.
        if (uris.size >= 1) {
            Toast.makeText(
                context,
                context.getString(R.string.start_loading_images),
                Toast.LENGTH_SHORT
            ).show()
            // Images load on a background thread so decoding does not block the UI, and the state
            // values below are written from that thread. The list is read by the screen on the
            // main thread, so it is checked and changed there.
            thread {
                for (i in uris.indices) {
                    isShowProgress.value = true
                    // Progress is set before the image loads, as a fraction of the count, so
                    // with 4 uris it reads 0.25, 0.5, 0.75 and then 1.
                    progress.value = (i + 1).toFloat() / uris.size
                    // A null result is skipped without notice, yet progress has already moved past
                    // that uri.
                    val image = Works.Decoder.fromUri(uris[i], context = context)
                    if (image != null) {
                        Handler(Looper.getMainLooper()).post {
                            // The duplicate check by uri runs on the main thread next to the add,
                            // so picking an already loaded image again neither adds it nor raises
                            // the count.
                            if (!images.any { it.uri == image.uri }) {
                                // The image list is a plain ArrayList that Compose does not observe,
                                // so flipping this flag after the add is what tells the screen that the
                                // list changed; its true or false value carries no meaning.
                                images.add(image)
                                update.value = !update.value
                                newImageUriCount.value += 1
                            }
                        }
                    }
                }
                // Progress and the new-image count are reset and the bar hidden only after every
                // uri has been tried, including ones that returned null, and after their adds.
                Handler(Looper.getMainLooper()).post {
                    progress.value = 0f
                    newImageUriCount.value = 0
                    isShowProgress.value = false
                }
            }
        }
    }

    PicEncryptTheme {
        // A surface container using the 'background' color from the theme
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            // PicEncryptScreen takes all the state holders and returns a composable lambda, and
            // the trailing parentheses invoke it in place.
            PicEncryptScreen(
                isShowInfo, images, modifier, scrollState, isShowMethodAndKeySettingOnTopLayer, update,
                focusManager, launcher, isDropdownMenuExpanded, keyString, selectedAlgorithm, context,
                isShowProgress, progress, newImageUriCount, scope
            )()
        }
    }
}

// Algorithm drop-down and key input; the menu only opens when enableAutoFocus is true
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SetMethodAndKey(
    expanded: MutableState<Boolean>,
    modifier: Modifier,
    keyString: MutableState<String>,
    selectedAlgorithm: MutableState<Algorithm>,
    focusManager: FocusManager,
    enableAutoFocus: Boolean = true
) {
    // The order must line up with Algorithm: the anchor text is looked up by the selected ordinal,
    // and menu item i selects Algorithm.entries[i], so reordering either side mislabels or
    // misselects algorithms.
    val algorithmNameIDs: Array<Int> = arrayOf(
        R.string.tomato_algorithm,
        R.string.block_algorithm,
        R.string.row_pixel_algorithm,
        R.string.per_pixel_algorithm,
        R.string.pic_encrypt_row_pixel,
        R.string.pic_encrypt_row_and_column_pixel
    )
    // Both copies of this menu share expanded, so gating on enableAutoFocus
    // stops the copy inside the list from opening while the top-layer copy is shown.
    ExposedDropdownMenuBox(
        expanded = expanded.value && enableAutoFocus,
        onExpandedChange = {
            expanded.value = !expanded.value
        },
        modifier = modifier.padding(5.dp),
    ) {
        // The anchor field is read-only and ignores edits, so it only shows the current
        // algorithm's name and opens the menu.
        TextField(
            value = stringResource(algorithmNameIDs[selectedAlgorithm.value.ordinal]),
            onValueChange = {},
            readOnly = true,
            label = { Text(text = stringResource(R.string.select_algorithm)) },
            singleLine = true,
            colors = TextFieldDefaults.textFieldColors(
                disabledTextColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent
            ), // 颜色
            modifier = Modifier
                .menuAnchor()
                .clip(RoundedCornerShape(20.dp)),
        )
        ExposedDropdownMenu(
            expanded = expanded.value && enableAutoFocus,
            onDismissRequest = { expanded.value = false },
        ) {
            // One item is built per name, and its index is the link to the matching Algorithm
            // entry.
            for (i in algorithmNameIDs.indices) {
                DropdownMenuItem(
                    text = {
                        Text(
                            text = stringResource(algorithmNameIDs[i]),
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Right
                        )
                    },
                    onClick = {
                        selectedAlgorithm.value = Algorithm.entries[i]
                        keyString.value =
                            if (selectedAlgorithm.value == Algorithm.TOMATO)
                                defaultTomatoKey.toString()
                            else defaultOtherKey.toString()
                        expanded.value = false
                    }
                )
            }
        }
    }
    // The key is stored exactly as typed, with no range check here; pressing Done clears focus,
    // which also hides the keyboard.
    TextField(
        value = keyString.value,
        onValueChange = { keyString.value = it },
        label = { Text(text = stringResource(R.string.key_text_field_label)) },
        singleLine = true,
        colors = TextFieldDefaults.textFieldColors(
            disabledTextColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        ),
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isTomatoOrPicEncryptAlgorithm(selectedAlgorithm.value)) KeyboardType.Decimal else KeyboardType.Text,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                focusManager.clearFocus()
            },
        ),
        modifier = Modifier
            .padding(vertical = 5.dp)
            .clip(RoundedCornerShape(20.dp)),
    )
}
