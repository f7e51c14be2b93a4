/*
 * Checks utf8Size against the UTF-8 encoder's byte count, and over the range 1 to 3, where é gives
 * 2 bytes and 中 gives 3 for a total of 5; it also checks that reversed bounds throw.
 */
package welderex.hub

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class Utf8KtTest {
    @Test
    fun countsUtf8BytesPerCodePointWidth() {
        val s = "aé中\uD83D\uDE00" // 1 + 2 + 3 + 4 bytes
        assertEquals(s.toByteArray(Charsets.UTF_8).size.toLong(), s.utf8Size())
        assertEquals(5L, s.utf8Size(1, 3))
        assertThrows(IllegalArgumentException::class.java) { s.utf8Size(3, 1) }
    }
}
