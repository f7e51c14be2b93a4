/*
 * Checks that ease-in-out keeps 0, 0.5 and 1 fixed while lagging early and leading late, that a
 * segmented interpolator eases each span within its bounds, and that the array iterator throws
 * once spent and then stays empty.
 */
package welderex.hub

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterpolatorFactoryTest {
    @Test
    fun easeInOutIsSlowAtBothEndsAndEachSpanKeepsItsBounds() {
        val ease = InterpolatorFactory.easeInOut()
        assertEquals(0f, ease.getInterpolation(0f), 1e-3f)
        assertEquals(0.5f, ease.getInterpolation(0.5f), 1e-3f)
        assertEquals(1f, ease.getInterpolation(1f), 1e-3f)
        assertTrue(ease.getInterpolation(0.2f) < 0.2f)
        assertTrue(ease.getInterpolation(0.8f) > 0.8f)

        // Input 0.2 is 0.4 of the way through the first half, whose output runs from 0 to 0.5, so
        // the test expects 0.5 times ease of 0.4; likewise, 0.25 gives 0.5 times 0.5.
        val spans = SegmentedInterpolator.ofPoints(0f, 0.5f, 1f)
        assertEquals(0.25f, spans.getInterpolation(0.25f), 1e-3f)
        assertEquals(0.5f, spans.getInterpolation(0.5f), 1e-3f)
        assertEquals(0.5f * ease.getInterpolation(0.4f), spans.getInterpolation(0.2f), 1e-3f)
    }

    @Test
    fun arrayIteratorWalksTheArrayThenRefuses() {
        val it = iteratorOf(arrayOf("a", "b"))
        assertEquals("a", it.next())
        assertEquals("b", it.next())
        assertFalse(it.hasNext())
        assertThrows(NoSuchElementException::class.java) { it.next() }
        assertFalse(it.hasNext())
    }
}
