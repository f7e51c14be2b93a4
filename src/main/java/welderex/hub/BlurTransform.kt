/*
 * Glide transformation that blurs an image. It downscales by sampling, then runs a box blur of
 * clamped radius, horizontal pass first and then vertical, in place on the pixel array. The result
 * is written into a pooled ARGB_8888 bitmap of the reduced size. The cache key, equals and
 * hashCode all depend on radius and sampling, so Glide reuses results only for matching settings.
 */
package welderex.hub

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide 模糊变换: 先按 sampling 缩小, 再做 radius 半径的盒式模糊 ( 横向 + 纵向 )
 */
class BlurTransform(private val radius: Int, private val sampling: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Sampling below 1 counts as 1. Each side keeps at least one pixel: 100×3 with sampling 4
        // gives 25×1, since 3/4 is 0.
        val sample = sampling.coerceAtLeast(1)
        val width = (toTransform.width / sample).coerceAtLeast(1)
        val height = (toTransform.height / sample).coerceAtLeast(1)
        val scaled = Bitmap.createScaledBitmap(toTransform, width, height, true)
        val pixels = IntArray(width * height)
        scaled.getPixels(pixels, 0, width, 0, 0, width, height)
        // Radius is clamped to 1..25, so 40 becomes 25 and 0 becomes 1.
        val r = radius.coerceIn(1, 25)
        boxBlur(pixels, width, height, r, true)
        // The vertical pass runs over rows already blurred horizontally, which together give a
        // two-dimensional box average.
        boxBlur(pixels, width, height, r, false)
        // The output has the downscaled size, not outWidth×outHeight.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        // createScaledBitmap may return the input itself when the size is unchanged (sampling 1),
        // and that bitmap must not be recycled here.
        if (scaled !== toTransform) {
            scaled.recycle()
        }
        return result
    }

    private fun boxBlur(pixels: IntArray, width: Int, height: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        // Each row or column is copied first because averages are written back into pixels during
        // the pass; reading the copy keeps every window on values from before this pass.
        val line = IntArray(length)
        for (l in 0 until lines) {
            for (i in 0 until length) {
                line[i] = pixels[if (horizontal) l * width + i else i * width + l]
            }
            for (i in 0 until length) {
                var a = 0; var red = 0; var g = 0; var b = 0
                // The window is cut at the edges, so n counts only the pixels summed: r=2, i=0,
                // length 10 gives 0..2, n=3.
                val from = (i - r).coerceAtLeast(0)
                val to = (i + r).coerceAtMost(length - 1)
                for (j in from..to) {
                    val c = line[j]
                    // Channels are summed separately; ushr keeps alpha from sign-extending.
                    a += c ushr 24; red += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; b += c and 0xFF
                }
                val n = to - from + 1
                pixels[if (horizontal) l * width + i else i * width + l] =
                    ((a / n) shl 24) or ((red / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("welderex.hub.BlurTransform($radius,$sampling)".toByteArray())
    }

    override fun equals(other: Any?): Boolean =
        other is BlurTransform && other.radius == radius && other.sampling == sampling

    override fun hashCode(): Int = "welderex.hub.BlurTransform".hashCode() * 31 + radius * 17 + sampling
}
