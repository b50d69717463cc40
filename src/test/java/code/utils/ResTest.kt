/*
 * Checks how Res.formatFileSize2 writes byte counts, on a Res built over the Robolectric
 * application. The cases cover zero, negative input, the step between units of 1000, and the
 * rounding to at most one decimal.
 */
package code.utils

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Sizes as the cleaning screens show them */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResTest {

    @Before
    fun setUp() {
        Res(RuntimeEnvironment.getApplication())
    }

    @Test
    fun formatFileSize2_roundsToOneDecimalInUnitsOf1000() {
        assertEquals("0 B", Res.formatFileSize2(0L))
        // Negative input prints as zero bytes rather than a negative size.
        assertEquals("0 B", Res.formatFileSize2(-5L))
        assertEquals("999 B", Res.formatFileSize2(999L))
        assertEquals("1.5 KB", Res.formatFileSize2(1_500L))
        // A whole 1.0 prints without its .0, while 1 500 keeps one decimal as 1.5 KB.
        assertEquals("1 MB", Res.formatFileSize2(1_000_000L))
        // 123 456 789 bytes prints as 123 MB, with no decimal.
        assertEquals("123 MB", Res.formatFileSize2(123_456_789L))
        assertEquals("2.1 GB", Res.formatFileSize2(2_100_000_000L))
    }
}
