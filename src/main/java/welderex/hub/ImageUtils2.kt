package welderex.hub

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.welderex.log.api.WelderexLogApi

class ImageUtils2 {

    companion object ImageLoader {
        private val loggerTag: Lazy<String> = lazy { ImageUtils2::class.java.simpleName }

        private val logTag: String
            get() {
                return loggerTag.value
            }

        fun getImageSize(imagePath: String?): Point? {
            if (imagePath.isNullOrEmpty()) {
                return null
            }
            try {
                val options = BitmapFactory.Options()
                // Only the header is read and no pixel memory is allocated. If the file cannot be
                // decoded, outWidth and outHeight stay -1, so an unreadable path returns Point(-1,
                // -1), not null.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(imagePath, options)
                return Point(options.outWidth, options.outHeight)
            } catch (exception: Exception) {
                WelderexLogApi.exception(logTag, exception)
            }
            return null
        }

        /**
         * @param centerCrop 中心裁剪
         * @param width <=0时没作用
         */
        @SuppressLint("CheckResult")
        fun loadBitmap(view: ImageView?, bitmap: Bitmap?, placeholderResId: Int, pauseFirst: Boolean,
                       centerCrop: Boolean, roundedRadius: Int, blur: Boolean,
                       width: Int, height: Int
        ) {
            // A null view starts no request.
            if (view == null) return
            val requestManager = Glide.with(view.context)
            if (pauseFirst) requestManager.n()
            requestManager.load(bitmap).run {
                g(placeholderResId)
                U(placeholderResId)
                h(placeholderResId)
                // The size is applied only when both sides are positive. For example, 300 by 0
                // loads at the default size.
                if (width > 0 && height > 0) T(width, height)
                // Only one transform is used, in the order centerCrop, then roundedRadius, then
                // blur. When none is set, the else branch returns the same builder, so into is
                // always reached.
                when {
                    centerCrop -> g0(CenterCropTransform())
                    roundedRadius > 0 -> g0(RoundCornerTransform(roundedRadius, 0))
                    blur -> g0(BlurTransform(25, 30))
                    else -> this
                }.into(view)
            }
        }

        /**
         * Passes 0 by 0, so no explicit size is ever applied.
         */
        fun loadBitmapSimple(view: ImageView?, bitmap: Bitmap?, placeholderResId: Int, pauseFirst: Boolean,
            centerCrop: Boolean, roundedRadius: Int, blur: Boolean
        ) {
            return loadBitmap(view, bitmap, placeholderResId, pauseFirst, centerCrop, roundedRadius, blur, 0, 0)
        }

        /**
         * @param centerCrop 中心裁剪
         */
        fun loadUrl(
            view: ImageView?, url: String?, placeholderResId: Int, pauseFirst: Boolean,
            centerCrop: Boolean, roundedRadius: Int, blur: Boolean
        ) {
            if (view == null) return
            val requestManager = Glide.with(view.context)
            if (pauseFirst) requestManager.n()

            // Unlike loadBitmap, no width or height is taken here.
            requestManager.load(url).run {
                g(placeholderResId)
                U(placeholderResId)
                h(placeholderResId)
                when {
                    centerCrop -> g0(CenterCropTransform())
                    roundedRadius > 0 -> g0(RoundCornerTransform(roundedRadius, 0))
                    blur -> g0(BlurTransform(25, 30))
                    else -> this
                }.into(view)
            }
        }

        /**
         * @param centerCrop 中心裁剪
         */
        fun loadGif(
            view: ImageView?, url: String?,
            size: Int, placeholderResId: Int, centerCrop: Boolean, roundedRadius: Int, blur: Boolean
        ) {
            if (view == null) return
            // Goes through l() before load. The T(size, size) call below has no positive-size
            // check, unlike loadBitmap.
            Glide.with(view.context).l().load(url).run {
                g(placeholderResId)
                U(placeholderResId)
                h(placeholderResId)
                T(size, size)
                when {
                    centerCrop -> g0(CenterCropTransform())
                    roundedRadius > 0 -> g0(RoundCornerTransform(roundedRadius, 0))
                    blur -> g0(BlurTransform(25, 30))
                    else -> this
                }.into(view)
            }
        }

        fun loadDrawable(
            view: ImageView?, url: String?, placeholderResId: Int, pauseFirst: Boolean,
            centerCrop: Boolean, roundedRadius: Int, blur: Boolean,
            width: Int, height: Int
        ) {
            if (view == null) return
            // Uses GlideApp, where the other loaders use Glide.
            val requestManager = GlideApp.with(view.context)
            if (pauseFirst) requestManager.n()
            requestManager.load(url).run {
                g(placeholderResId)
                U(placeholderResId)
                h(placeholderResId)
                if (width > 0 && height > 0) T(width, height)
                when {
                    centerCrop -> g0(CenterCropTransform())
                    roundedRadius > 0 -> g0(RoundCornerTransform(roundedRadius, 0))
                    blur -> g0(BlurTransform(25, 30))
                    else -> this
                }.into(view)
            }
        }

        /**
         * 通过ResId加载
         */
        fun loadResource(view: ImageView?, resId: Int, pauseFirst: Boolean, centerCrop: Boolean, roundedRadius: Int, blur: Boolean) {
            if (view == null) return
            // Zero or a negative id clears the image and starts no request. No placeholder calls
            // are made in this path.
            if (resId <= 0) {
                view.setImageBitmap(null)
                return
            }
            val requestManager = Glide.with(view.context)
            if (pauseFirst) requestManager.n()
            requestManager.load(resId).run {
                when {
                    centerCrop -> g0(CenterCropTransform())
                    roundedRadius > 0 -> g0(RoundCornerTransform(roundedRadius, 0))
                    blur -> g0(BlurTransform(25, 30))
                    else -> this
                }.into(view)
            }
        }

        /**
         * colorId goes straight to setTint as a color value. It is not resolved as a resource.
         */
        fun tintImage(image: ImageView?, colorId: Int?) {
            if (image == null || colorId == null) {
                return
            }

            try {
                // A view with no drawable is left unchanged.
                image.drawable?.let {
                    DrawableCompat.setTint(it, colorId)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
        }

        /**
         * A null context is ignored.
         */
        fun clearRequests(context: Context?) {
            if (context == null) return
            Glide.with(context).a()
        }

        /**
         * A null context is ignored.
         */
        fun resumeRequests(context: Context?) {
            if (context == null) return
            Glide.with(context).onStart()
        }
    }
}
