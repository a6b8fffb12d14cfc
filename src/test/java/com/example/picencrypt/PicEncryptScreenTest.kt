/*
 * Drives MainActivity under Robolectric through its Compose semantics tree. The helpers find
 * controls by text or by position among the textless icons, answer the image picker with temporary
 * PNG files, and read what a card shows by catching its save in memory. Work started by the list's
 * buttons ends with a toast posted to the main thread, so tests wait with waitUntil and idle the
 * main looper meanwhile. Every file holds the same 40 × 30 pattern, so an exact array comparison
 * tells whether pixels moved, turned or came back.
 */
package com.example.picencrypt

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.Semaphore

/** The jobs, driven through MainActivity's screen as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PicEncryptScreenTest {
    /**
     * Launches MainActivity before each test; rule.activity gives access to its shadow and its
     * content resolver.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Holds each test's image files and removes them after the test.
     */
    @get:Rule val folder = TemporaryFolder()

    /**
     * Row-major 40 × 30 pattern; the largest product, 1199 × 4099 = 4,914,701, stays below 2^24,
     * so every pixel is an opaque, distinct colour and any move shows.
     */
    private val original = IntArray(40 * 30) { 0xFF000000.toInt() or (it * 4099) }
    /**
     * A half turn of a row-major image reverses its pixel order: the pixel at (39, 29) becomes the
     * first.
     */
    private val halfTurn = original.reversedArray()

    /**
     * Creates the named file in the temporary folder and fills it with the original pattern.
     */
    private fun png(name: String) = folder.newFile(name).also { write(it, original) }

    private fun pixels(bitmap: Bitmap?): IntArray {
        if (bitmap == null) return IntArray(0) // while it is being written
        return IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
    }

    /**
     * A file that does not decode reaches the null case and gives the empty array.
     */
    private fun pixels(file: File) = pixels(BitmapFactory.decodeFile(file.path))

    /**
     * Always writes a 40 × 30 PNG, so pixels must hold exactly 1200 values.
     */
    private fun write(file: File, pixels: IntArray) =
        file.outputStream().use { Bitmap.createBitmap(pixels, 40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

    /**
     * Cards are found by the file name they show.
     */
    private fun card(file: File) = hasText(file.name)

    /** Answers the picker with the files (one in data, several in clipData) and waits for the last one's card. */
    private fun pick(vararg files: File) = pick(files.map { Uri.fromFile(it) }, files.last().name)

    /**
     * Takes raw uris so that a content uri with its own display name can be picked; lastName is
     * the text whose card marks the load as finished. The returned intent lets a test check what
     * the activity asked the picker for.
     */
    private fun pick(uris: List<Uri>, lastName: String): Intent {
        rule.onNodeWithText("Select Images").performScrollTo().performClick()
        val shadow = shadowOf(rule.activity)
        // The activity's last started-for-result intent is the picker; the result is delivered
        // back against it with RESULT_OK.
        val intent = shadow.nextStartedActivityForResult.intent
        val data = Intent()
        // One uri goes in data; several go in clipData, whose first item seeds newRawUri and whose
        // others are appended in order.
        if (uris.size == 1) data.data = uris[0]
        else data.clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        shadow.receiveResult(intent, Activity.RESULT_OK, data)
        rule.waitUntil(5000) { rule.onAllNodes(hasText(lastName)).fetchSemanticsNodes().isNotEmpty() }
        return intent
    }

    /**
     * Icon buttons carry no Text property, which tells them apart from worded buttons and from the
     * cards' name labels.
     */
    private val noText = SemanticsMatcher("has no text") { SemanticsProperties.Text !in it.config }

    /** A card's icons, top to bottom: close, settings, decrypt, encrypt, rotate, reset, save. */
    private fun cardIcon(card: Int, icon: Int) {
        // Each card adds seven textless clickables directly under the scrolling list, so card 1's
        // reset is index 1 × 7 + 5 = 12.
        val node = rule.onAllNodes(hasClickAction() and noText and hasParent(hasScrollAction()))[card * 7 + icon]
        // Scrolled up to the top of the list, clear of the floating buttons at the bottom.
        val top = node.fetchSemanticsNode().positionInRoot.y
        // Scrolls by top − 600 pixels, bringing the icon to about y = 600; an icon at y = 1500
        // scrolls by 900.
        rule.onNode(hasScrollAction()).performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, top - 600f) }
        node.performClick()
        // Lets the click's effect settle before the test reads the screen.
        rule.waitForIdle()
    }

    /** The floating add and up buttons, then the top bar's info icon. */
    private fun floating(index: Int) =
        rule.onAllNodes(hasClickAction() and noText and !hasParent(hasScrollAction()))[index].performClick()

    /** The list's buttons, with the list scrolled back to its top, below the top bar. */
    private fun button(text: String) {
        // A scroll of −1e6 overshoots and stops at the top, whatever the current offset.
        rule.onNode(hasScrollAction()).performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, -1e6f) }
        rule.onNodeWithText(text).performClick()
    }

    /** A card's save, waited for until its result toast. */
    private fun save(card: Int) {
        // Counted before the click, so only this save's toasts are waited for.
        val toasts = ShadowToast.shownToastCount()
        cardIcon(card, SAVE)
        // A save shows two toasts, its start and its result; the main looper is idled so that
        // toasts posted from the worker thread appear.
        rule.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.shownToastCount() >= toasts + 2 }
    }

    /** What a card shows: its save, caught before it reaches the file. */
    private fun shown(card: Int, file: File): IntArray {
        // In-memory sink for the save, so the file on disk keeps its content however often a card
        // is read.
        val bytes = ByteArrayOutputStream()
        // The card's save then writes its PNG into this sink instead of the file behind the uri.
        shadowOf(rule.activity.contentResolver).registerOutputStreamSupplier(Uri.fromFile(file)) { bytes }
        save(card)
        // Decoding the captured PNG gives the card's current pixels; an empty capture gives the
        // empty array.
        return pixels(BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size()))
    }

    /** Worker threads post their toasts to the main thread, which is idled while waiting. */
    private fun waitForToast(text: String) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.showedToast(text) }

    /**
     * Every test file's name ends in .png, so each card adds one match.
     */
    private fun cardCount() = rule.onAllNodes(hasText(".png", substring = true)).fetchSemanticsNodes().size

    @Test
    fun startShowsTheTopBarAndTheSelectButton() {
        // No platform action bar; the single PicEncrypt title below comes from the Compose screen.
        assertNull(rule.activity.actionBar)
        assertEquals(1, rule.onAllNodesWithText("PicEncrypt").fetchSemanticsNodes().size)
        // The info icon is the one control without a word.
        assertEquals(1, rule.onAllNodes(hasClickAction() and noText).fetchSemanticsNodes().size)
        rule.onNodeWithText("Select Images").assertExists()
        // No image is loaded at start, so no file name appears.
        assertEquals(0, cardCount())
    }

    @Test
    fun loadingAddsOneCardPerNewDecodableImage() {
        val a = png("a.png")
        val b = png("b.png")
        // Both files arrive together in one clipData result.
        val intent = pick(a, b)
        assertEquals(Intent.ACTION_GET_CONTENT, intent.action)
        assertEquals("image/*", intent.type)
        // The picker must allow several images at once.
        assertTrue(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        assertTrue(ShadowToast.showedToast("Start loading images"))
        // Text saved under a .png name does not decode, so it must get no card.
        val text = folder.newFile("text.png").apply { writeText("no image") }
        val c = png("c.png")
        // This pick mixes an undecodable file, an already loaded one and a new one; only c adds a
        // card, making three.
        pick(text, a, c)
        assertEquals(3, cardCount())
        // a was picked twice but keeps one card.
        assertEquals(1, rule.onAllNodes(card(a)).fetchSemanticsNodes().size)
        assertEquals(0, rule.onAllNodes(card(text)).fetchSemanticsNodes().size)
    }

    @Test
    fun aCardShowsTheNameThatTheContentResolverGivesItsUri() {
        // A content uri whose last path segment is not a file name, so the card's name has to come
        // from the resolver's cursor.
        val uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A1000")
        val resolver = shadowOf(rule.activity.contentResolver)
        resolver.registerInputStream(uri, png("a.png").inputStream())
        // The cursor answers with one row whose string is holiday.png, which MyImage.filename
        // reads from column 0 after moveToFirst.
        resolver.setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getString(columnIndex: Int) = "holiday.png"
            // A no-op, because filename's use block closes the cursor after reading it.
            override fun close() {}
        })
        // The card to wait for carries the resolver's name, not the uri's.
        pick(listOf(uri), "holiday.png")
        assertEquals(1, cardCount())
    }

    @Test
    fun choosingAnAlgorithmSetsItsDefaultKey() {
        pick(png("a.png"))
        button("Algorithm")
        // The drop-down lists all six algorithms under these labels.
        listOf("Tomato", "Block", "Row pixel", "Per pixel", "PicEncrypt row", "PicEncrypt row and column")
            .forEach { menuItem(it).assertExists() }
        menuItem("Block").performClick()
        // Choosing Block fills the key field with 0.666; choosing Tomato afterwards switches it to
        // 1.
        rule.onNodeWithText("Key").assert(hasText("0.666"))
        button("Algorithm")
        menuItem("Tomato").performClick()
        rule.onNodeWithText("Key").assert(hasText("1"))
    }

    /**
     * Limited to popups so that the same label elsewhere on the screen is not matched.
     */
    private fun menuItem(name: String) = rule.onNode(hasText(name) and hasAnyAncestor(isPopup()))

    /** Picks the algorithm from the drop-down, then types the key and presses Done. */
    private fun chooseAlgorithm(name: String, key: String) {
        button("Algorithm")
        menuItem(name).performClick()
        // Replaces the whole field, so no part of the default key is kept.
        rule.onNodeWithText("Key").performTextReplacement(key)
        rule.onNodeWithText("Key").performImeAction()
    }

    @Test
    fun encryptAllThenDecryptAllGivesThePixelsBack() {
        val a = png("a.png")
        pick(a)
        // The list's Encrypt works on every card; its start toast is checked at once and its
        // completion toast is waited for.
        button("Encrypt")
        assertTrue(ShadowToast.showedToast("Start encryption"))
        waitForToast("Encryption completed")
        val encrypted = shown(0, a)
        assertEquals(original.size, encrypted.size)
        assertFalse(encrypted.contentEquals(original))
        // Equal sorted arrays mean the pixels were only moved, none changed or lost.
        assertArrayEquals(original.sortedArray(), encrypted.sortedArray())
        button("Decrypt")
        waitForToast("Decryption completed")
        // Decrypting with the same algorithm and key puts every pixel back in place.
        assertArrayEquals(original, shown(0, a))
    }

    @Test
    fun theBatchCounterShowsDoneOfTheImagesInTheList() {
        val a = png("a.png")
        val b = png("b.png")
        pick(a, b)
        // Each save waits for its turn, so the counter can be read while the batch runs.
        val turn = Semaphore(0)
        // Each file's output stream blocks on the semaphore until the test releases one permit.
        listOf(a, b).forEach {
            shadowOf(rule.activity.contentResolver).registerOutputStreamSupplier(Uri.fromFile(it)) { turn.acquire(); ByteArrayOutputStream() }
        }
        button("Save")
        // The counter reads 0/2 while the first save is blocked and 1/2 while the second is; each
        // release lets the waiting save go on.
        for (done in 0..1) {
            rule.waitUntil(5000) { rule.onAllNodesWithText("$done/2").fetchSemanticsNodes().isNotEmpty() }
            turn.release()
        }
    }

    @Test
    fun anInvalidKeyShowsItsFamilysToastAndChangesNothing() {
        val a = png("a.png")
        pick(a)
        // 1.62 lies above Tomato's limit of 1.618, so the list's Encrypt is refused with Tomato's
        // message.
        chooseAlgorithm("Tomato", "1.62")
        button("Encrypt")
        assertEquals("Invalid key: Tomato takes a number above 0 and up to 1.618", ShadowToast.getTextOfLatestToast())
        chooseAlgorithm("PicEncrypt row and column", "1")
        // PicEncrypt keys must stay below 1, so 1 is refused on a card's own encrypt as well.
        cardIcon(0, ENCRYPT)
        assertEquals("Invalid key: PicEncrypt takes a number between 0 and 1", ShadowToast.getTextOfLatestToast())
        // Neither refusal may change the image.
        assertArrayEquals(original, shown(0, a))
    }

    @Test
    fun aCardsArrowsEncryptAndDecryptThatImageAlone() {
        val a = png("a.png")
        val b = png("b.png")
        pick(a, b)
        // Block accepts a text key.
        chooseAlgorithm("Block", "secret")
        cardIcon(1, ENCRYPT)
        assertEquals("Start encryption", ShadowToast.getTextOfLatestToast())
        // Block pads 40 × 30 to 64 × 32, so the new size shows that card 1 was encrypted; the work
        // finishes off the main thread, hence the wait.
        rule.waitUntil(5000) { shown(1, b).size == 64 * 32 }
        // Card 0 is left as loaded.
        assertArrayEquals(original, shown(0, a))
        cardIcon(1, DECRYPT)
        assertEquals("Start decryption", ShadowToast.getTextOfLatestToast())
        // Block keeps its padded size: the image comes back in the top-left.
        fun topLeft() = shown(1, b).let { padded -> IntArray(40 * 30) { padded[it / 40 * 64 + it % 40] } }
        // topLeft maps index it of the 40 × 30 image to row it / 40, column it % 40 of the 64-wide
        // result: it = 41 is row 1, column 1, padded index 65.
        rule.waitUntil(5000) { topLeft().contentEquals(original) }
    }

    @Test
    fun rotateTurnsOneOrAllImagesByHalfATurn() {
        val a = png("a.png")
        val b = png("b.png")
        pick(a, b)
        // One rotate on card 0 gives the half turn and leaves card 1 alone.
        cardIcon(0, ROTATE)
        assertArrayEquals(halfTurn, shown(0, a))
        assertArrayEquals(original, shown(1, b))
        button("Rotate")
        // The list's Rotate turns both cards: card 0 back to the original, card 1 to a half turn;
        // the wait covers the batch finishing.
        rule.waitUntil(5000) { shown(0, a).contentEquals(original) && shown(1, b).contentEquals(halfTurn) }
    }

    @Test
    fun resetReadsTheFilesAgain() {
        val a = png("a.png")
        val b = png("b.png")
        pick(a, b)
        // The file changes after loading, so only reading it again can show the half turn.
        write(a, halfTurn)
        cardIcon(0, RESET)
        assertArrayEquals(halfTurn, shown(0, a))
        assertArrayEquals(original, shown(1, b))
        write(b, halfTurn)
        // This rotation of card 0 must be discarded by the reset that follows, which reads both
        // files again.
        cardIcon(0, ROTATE)
        button("Reset")
        rule.waitUntil(5000) { shown(0, a).contentEquals(halfTurn) && shown(1, b).contentEquals(halfTurn) }
    }

    @Test
    fun resetDropsAnImageWhoseFileIsGone() {
        val a = png("a.png")
        val b = png("b.png")
        val c = png("c.png")
        pick(a, b, c)
        // Deleting b makes its re-read fail, because MyImage.reload throws FileNotFoundException
        // when decoding gives nothing.
        b.delete()
        button("Reset")
        // Counting the cards idles the main thread, where the toast is posted.
        rule.waitUntil(5000) { cardCount() == 2 && ShadowToast.showedToast("File not found") }
        // Only a and c remain.
        assertEquals(0, rule.onAllNodes(card(b)).fetchSemanticsNodes().size)
    }

    @Test
    fun saveWritesTheCurrentImagesToTheirFiles() {
        val a = png("a.png")
        val b = png("b.png")
        pick(a, b)
        // Both cards are half-turned in memory before the list's Save.
        cardIcon(0, ROTATE)
        cardIcon(1, ROTATE)
        button("Save")
        assertTrue(ShadowToast.showedToast("Start saving"))
        waitForToast("Image saved")
        // The saving thread ends once it has reported.
        rule.waitUntil(5000) { Thread.getAllStackTraces().values.none { trace -> trace.any { it.className == SaveImagesRunnable::class.java.name } } }
        // The files on disk now hold the rotated images.
        assertArrayEquals(halfTurn, pixels(a))
        assertArrayEquals(halfTurn, pixels(b))
        // Turning both back and saving only card 0 shows that a card's save writes just its own
        // file.
        cardIcon(0, ROTATE)
        cardIcon(1, ROTATE)
        // Clears the toast record so the checks below see only this save's toasts.
        ShadowToast.reset()
        save(0)
        assertTrue(ShadowToast.showedToast("Start saving"))
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast())
        assertArrayEquals(original, pixels(a))
        assertArrayEquals(halfTurn, pixels(b))
    }

    @Test
    fun aCardsSaveReportsAFileThatCannotBeWritten() {
        val a = png("a.png")
        pick(a)
        // Removing the folder, a.png included, makes the write fail, so MyImage.save yields false.
        folder.root.deleteRecursively()
        save(0)
        // A failed write is reported with this toast.
        assertEquals("Failed to save the image", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun clearEmptiesTheListAndACardsCloseRemovesIt() {
        val a = png("a.png")
        val b = png("b.png")
        pick(a, b)
        // The close icon removes card a only.
        cardIcon(0, CLOSE)
        assertEquals(0, rule.onAllNodes(card(a)).fetchSemanticsNodes().size)
        assertEquals(1, cardCount())
        button("Clear")
        assertEquals(0, cardCount())
        // Cleared while a batch works on its first, large image: the batch ends and reports.
        val large = folder.newFile("large.png")
        // 2,250,000 pixels, against 1200 in each pattern file.
        large.outputStream().use { Bitmap.createBitmap(1500, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        pick(large, b)
        button("Encrypt")
        button("Clear")
        waitForToast("Encryption completed")
    }

    @Test
    fun aCardsGearOpensTheKeyOverlayAndTheBackdropClosesIt() {
        pick(png("a.png"))
        // The gear opens an overlay with its own Key field, so Key appears twice.
        cardIcon(0, SETTINGS)
        assertEquals(2, rule.onAllNodesWithText("Key").fetchSemanticsNodes().size)
        rule.onNode(hasClickAction() and hasAnyChild(hasText("Key")))
            .performTouchInput { click(Offset(centerX, bottom - 100f)) }
        // Only the list's Key field remains.
        assertEquals(1, rule.onAllNodesWithText("Key").fetchSemanticsNodes().size)
    }

    @Test
    fun theInfoIconOpensTheInfoOverlayAndItsCloseShutsIt() {
        // At start the info icon is the only textless clickable, so onLast picks it.
        rule.onAllNodes(hasClickAction() and noText).onLast().performClick()
        rule.onNodeWithText("v1.0").assertExists()
        // The overlay shows the app name a second time, beside the top bar's.
        assertEquals(2, rule.onAllNodesWithText("PicEncrypt").fetchSemanticsNodes().size)
        floating(0)
        rule.onNodeWithText("v1.0").assertDoesNotExist()
    }

    @Test
    fun theUpArrowScrollsBackToTheTop() {
        // Three cards give the list enough height for a swipe to move it.
        pick(png("a.png"), png("b.png"), png("c.png"))
        val list = rule.onNode(hasScrollAction())
        list.performTouchInput { swipeUp() }
        // The scroll range's value is the current offset, 0 at the top.
        fun scrolled() = list.fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange].value()
        assertTrue(scrolled() > 0f)
        // Index 1 is the up arrow, following floating's order.
        floating(1)
        rule.waitUntil(5000) { scrolled() == 0f }
    }

    /**
     * Positions of each icon within a card's group of seven, as cardIcon counts them.
     */
    private companion object {
        const val CLOSE = 0
        const val SETTINGS = 1
        const val DECRYPT = 2
        const val ENCRYPT = 3
        const val ROTATE = 4
        const val RESET = 5
        const val SAVE = 6
    }
}
