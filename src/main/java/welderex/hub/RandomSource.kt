/*
 * Abstract random generator whose subclasses supply the raw bit, Int and Long draws. The ranged
 * nextInt and nextLong are built from those draws, using direct bit draws for power-of-two spans
 * and rejection loops otherwise. The Default companion forwards every call to a single platform
 * generator.
 */
package welderex.hub

import java.io.Serializable
import kotlin.SinceKotlin

@SinceKotlin("1.3")
public abstract class RandomSource {

    public abstract fun nextBits(bitCount: Int): Int

    public abstract fun nextInt(): Int

    public abstract fun nextInt(until: Int): Int

    public open fun nextInt(from: Int, until: Int): Int {
        RandomUtils.checkRange(from, until)

        val n = until - from

        // A span of exactly 2^31 wraps to Integer.MIN_VALUE, which still passes the power-of-two
        // test; other non-positive spans go to the else branch.
        if (n > 0 || n == Integer.MIN_VALUE) {
            // n and -n equals n only when a single bit is set (8 and -8 is 8), so a power-of-two
            // span is filled straight from nextBits.
            if (n and -n == n) {
                val bitCount = RandomUtils.log2(n)
                val bits = nextBits(bitCount)
                return from + bits
            }

            while (true) {
                val bits = nextInt().ushr(1)
                val result = bits % n
                // Rejects draws from the last incomplete block of multiples of n. For n = 3 and
                // bits = 2147483647, result is 1 and the sum overflows to a negative value, so the
                // loop draws again.
                if (bits - result + (n - 1) >= 0) {
                    return from + result
                }
            }
        } else {
            // When until - from overflows Int, full nextInt values are drawn until one falls in
            // [from, until).
            while (true) {
                val rnd = nextInt()
                if (rnd in from until until) return rnd
            }
        }
    }

    public abstract fun nextLong(): Long

    public open fun nextLong(from: Long, until: Long): Long {
        RandomUtils.checkRange(from, until)

        val n = until - from

        if (n > 0) {
            if (n and -n == n) {
                val nLow = n.toInt()
                val nHigh = (n ushr 32).toInt()

                // Splits the power-of-two span into 32-bit halves. A span below 2^32 uses nextBits
                // on the low half, and exactly 2^32 uses one masked nextInt. A larger span such as
                // 2^33 (nHigh 2) places nextBits high bits above 32 unsigned low bits.
                val result = if (nLow != 0) {
                    val bitCount = RandomUtils.log2(nLow)
                    nextBits(bitCount).toLong() and 4294967295L
                } else if (nHigh == 1) {
                    nextInt().toLong() and 4294967295L
                } else {
                    val bitCount = RandomUtils.log2(nHigh)
                    val high = nextBits(bitCount).toLong() shl 32
                    val low = nextInt().toLong() and 4294967295L
                    high + low
                }

                return from + result
            }

            while (true) {
                val rnd = nextLong().ushr(1)
                val result = rnd % n
                if (rnd - result + (n - 1L) >= 0) {
                    return from + result
                }
            }
        } else {
            while (true) {
                val rnd = nextLong()
                if (rnd in from until until) return rnd
            }
        }
    }

    /**
     * Default generator, delegating to the platform implementation.
     */
    public companion object Default : RandomSource(), Serializable {
        private val defaultRandom: RandomSource = Platform.defaultRandom()

        override fun nextBits(bitCount: Int): Int = defaultRandom.nextBits(bitCount)
        override fun nextInt(): Int = defaultRandom.nextInt()
        override fun nextInt(until: Int): Int = defaultRandom.nextInt(until)
        override fun nextInt(from: Int, until: Int): Int = defaultRandom.nextInt(from, until)
        override fun nextLong(): Long = defaultRandom.nextLong()
        override fun nextLong(from: Long, until: Long): Long = defaultRandom.nextLong(from, until)
    }
}
