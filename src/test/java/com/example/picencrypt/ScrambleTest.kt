/*
 * Runs each algorithm through MyImage.process on a Robolectric bitmap, checking that encryption
 * changes the pixels and that decryption with the same key restores them. Two exact traces then
 * pin down Tomato's curve and offset, and the last two tests list which key strings the validity
 * checks accept.
 */
package com.example.picencrypt

import android.graphics.Bitmap
import android.net.Uri
import com.example.picencrypt.utils.ImageScramble
import com.example.picencrypt.utils.ImageScramble.ProcessType.DECRYPT
import com.example.picencrypt.utils.ImageScramble.ProcessType.ENCRYPT
import com.example.picencrypt.utils.TomatoScramble
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.abs
import kotlin.math.sqrt

/** The six algorithms as MyImage runs them, and the key checks in front of them. */
@RunWith(RobolectricTestRunner::class)
class ScrambleTest {
    /**
     * The same opaque pattern as the screen test; at 37 × 23 = 851 pixels every index gives a
     * distinct colour.
     */
    private fun original(width: Int, height: Int) = IntArray(width * height) { 0xFF000000.toInt() or (it * 4099) }

    /**
     * Reads the top-left width × height region, so a padded result is compared only where the
     * original lies.
     */
    private fun PicEncrypt.MyImage.pixels(width: Int = thumbnail.width, height: Int = thumbnail.height) =
        IntArray(width * height).also { thumbnail.getPixels(it, 0, width, 0, 0, width, height) }

    /** Encrypting changes the pixels; decrypting with the same key gives them back, in the top-left. */
    private fun roundTrip(algorithm: Algorithm, key: String, width: Int = 37, height: Int = 23) {
        // By default 37 × 23, odd and not square.
        val original = original(width, height)
        val bitmap = Bitmap.createBitmap(original, width, height, Bitmap.Config.ARGB_8888)
        // Uri.EMPTY is enough, because process only reads and replaces the bitmap.
        val image = PicEncrypt.MyImage(Uri.EMPTY, RuntimeEnvironment.getApplication(), bitmap)
        image.process(algorithm, ENCRYPT, key)
        assertFalse(algorithm.name, image.pixels(width, height).contentEquals(original))
        image.process(algorithm, DECRYPT, key)
        assertArrayEquals(algorithm.name, original, image.pixels(width, height))
    }

    @Test
    fun tomatoRoundTripsWideAndTallImages() {
        // 37 × 23 takes the walk for wide images; 23 × 37 takes the tall one, here with key 0.3.
        roundTrip(Algorithm.TOMATO, "1")
        roundTrip(Algorithm.TOMATO, "0.3", width = 23, height = 37)
    }

    @Test
    fun blockRoundTripsInsideItsPaddedSize() = roundTrip(Algorithm.BLOCK, "0.666")

    @Test
    fun rowPixelRoundTrips() = roundTrip(Algorithm.ROW_PIXEL, "key")

    @Test
    fun perPixelRoundTrips() = roundTrip(Algorithm.PER_PIXEL, "0.666")

    @Test
    fun picEncryptRowRoundTrips() = roundTrip(Algorithm.PIC_ENCRYPT_ROW, "0.666")

    @Test
    fun picEncryptRowAndColumnRoundTrips() = roundTrip(Algorithm.PIC_ENCRYPT_ROW_AND_COLUMN, "0.5")

    @Test
    fun tomatoMovesEachPixelAlongAContinuousCurveByTheGoldenOffset() {
        // One row is walked straight, so key 1 shifts it by round(0.618 * 100) = 62.
        val row = original(100, 1)
        val shifted = TomatoScramble(ImageScramble.Image(row, 100, 1), 1.0).encrypt().pixels
        // Encrypt puts row[i] at (i + 62) mod 100, so cell k holds row[(k − 62) mod 100], which is
        // row[(k + 38) mod 100].
        assertArrayEquals(IntArray(100) { row[(it + 38) % 100] }, shifted)
        // An offset of 1 moves every pixel to the next cell of the curve: a neighbour, but for the
        // one pixel that wraps from the curve's end to its start.
        val width = 37
        val height = 23
        val count = width * height
        // This key makes offset = round((√5 − 1) / 2 × 851 × key) = round(1) = 1.
        val moved = TomatoScramble(ImageScramble.Image(IntArray(count) { it }, width, height), 2 / ((sqrt(5.0) - 1) * count))
            .encrypt().pixels
        assertEquals((0 until count).toList(), moved.sorted())
        // Counts the cells whose new value came from a cell that is not at Manhattan distance 1.
        val jumps = moved.indices.count { to -> abs(moved[to] % width - to % width) + abs(moved[to] / width - to / width) != 1 }
        assertEquals(1, jumps)
    }

    /**
     * 0 is excluded and 1.618 included, 1.62 is rejected, and strings that are not a finite number
     * fail.
     */
    @Test
    fun tomatoKeysLieAbove0UpTo1618() = assertEquals(
        listOf(false, true, true, false, false, false, false),
        listOf("0", "1", "1.618", "1.62", "NaN", "abc", "").map(::checkTomatoKeyValidity)
    )

    /**
     * Both ends, 0 and 1, are rejected and 0.666 is accepted; strings that are not a finite number
     * fail as well.
     */
    @Test
    fun picEncryptKeysLieStrictlyBetween0And1() = assertEquals(
        listOf(false, true, false, false, false, false),
        listOf("0", "0.666", "1", "NaN", "abc", "").map(::checkPicEncryptKeyValidity)
    )
}
