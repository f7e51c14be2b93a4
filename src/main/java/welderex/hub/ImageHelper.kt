/*
 * Turns bitmaps into bytes, files, gallery entries and QR codes, and builds bitmaps from byte
 * arrays, resources, files and views. Decoding reads the bounds first and then picks a
 * power-of-two sample size. Rotation reads the EXIF angle and then rotates a decoded file. The QR
 * path picks a version from the text length, sizes the image for that version, and encodes with
 * that version forced. Several methods recycle the bitmap they are given, so callers must not draw
 * or reuse it after the call.
 */
package welderex.hub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView

import androidx.core.content.ContextCompat

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import com.journeyapps.barcodescanner.BarcodeEncoder

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 1. file to bmp
 * 2. create bmp to file
 */
class ImageUtils {
    /**
     * Everything is in the companion object, so callers use these as static helpers and no
     * instance state is shared.
     */
    companion object {
        /**
         * The class simple name is read once, on first use, and then reused as the log tag for
         * every call.
         */
        private val tag = lazy { ImageUtils::class.java.simpleName }

        private fun getLogTag() = tag.value

        /**
         * The sample size stays 1 unless the source exceeds the request on some side. It then
         * doubles while both half-dimensions, divided by it, still reach the request. For example,
         * 4000x3000 with a 1000x1000 request gives halves 2000x1500: 1 passes and becomes 2, then
         * 1000x750 fails, so the result is 2 and the decode is 2000x1500.
         */
        private fun calculateInSampleSize(
            options: BitmapFactory.Options,
            reqWidth: Int,
            reqHeight: Int
        ): Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {

                val halfHeight = height / 2
                val halfWidth = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }

        /**
         * Compresses at quality 100 into memory and returns the bytes, or null for a null bitmap.
         */
        fun getBitmapBytes(bitmap: Bitmap?, bitmapFormat: Bitmap.CompressFormat, needRecycle: Boolean): ByteArray? {
            bitmap ?: return null
            val baos = ByteArrayOutputStream()
            bitmap.compress(bitmapFormat, 100, baos)
            // Recycling is safe here because the compressed data is already in the stream; the
            // caller's bitmap is unusable afterwards when needRecycle is true.
            if (needRecycle) {
                bitmap.recycle()
            }
            val array = baos.toByteArray()
            try {
                baos.close()
            } catch (e: Exception) {
                WelderexLogApi.exception(getLogTag(), e)
            }
            return array
        }

        /**
         * Returns null for null content or when encoding throws, for example when the text does
         * not fit the forced version.
         */
        fun createQrCodeBitmap(content: String?, width: Int, height: Int, codeVer: Int): Bitmap? {
            var bmp: Bitmap? = null
            content ?: return null

            val qrCodeWriter = MultiFormatWriter()
            try {
                val hints = hashMapOf<EncodeHintType, Any>()
                // Forcing the version fixes the module count, so the sizing in smartGenerateQrCode
                // stays tied to the version it chose.
                hints[EncodeHintType.QR_VERSION] = codeVer
                hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
                // Keeps the quiet zone to one module, so most of the requested width and height
                // goes to the code itself.
                hints[EncodeHintType.MARGIN] = 1
                val result = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints)
                bmp = BarcodeEncoder().createBitmap(result)
            } catch (e: Exception) {
                WelderexLogApi.exception(getLogTag(), e)
            }
            return bmp
        }

        /**
         * Decodes in two passes, so a large image is subsampled instead of being fully loaded at
         * full resolution.
         */
        fun decodeBitmapFromBuffer(data: ByteArray?, width: Int, height: Int): Bitmap? {
            data ?: return null

            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight in options;
            // the returned bitmap is discarded.
            BitmapFactory.decodeByteArray(data, 0, data.size, options)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, width, height)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            // The same options object carries the computed inSampleSize into the real decode,
            // which can still return null for undecodable bytes.
            return BitmapFactory.decodeByteArray(data, 0, data.size, options)
        }

        /**
         * Uses the same two-pass scheme as decodeBitmapFromBuffer, run on the options object, so
         * the last expression is the returned bitmap.
         */
        fun decodeBitmapFromResource(
            resources: Resources, resId: Int,
            width: Int, height: Int
        ): Bitmap {

            // First decode with inJustDecodeBounds=true to check dimensions
            return BitmapFactory.Options().run {
                inJustDecodeBounds = true
                BitmapFactory.decodeResource(resources, resId, this)

                // Calculate inSampleSize
                inSampleSize = calculateInSampleSize(this, width, height)

                // Decode bitmap with inSampleSize set
                inJustDecodeBounds = false
                BitmapFactory.decodeResource(resources, resId, this)
            }
        }


        /**
         * 读取图片exif信息中的旋转角度
         * @param path	图片绝对路径
         * @return degree	旋转角度
         */
        fun getBitmapDegree(path: String?): Int {
            // A null path gives 0, which callers treat as needing no rotation.
            path ?: return 0

            var degree = 0
            try {
                val exifInterface = ExifInterface(path)
                val orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                // Only the three pure rotations map to an angle; any other orientation value,
                // including the mirrored ones, leaves the degree at 0.
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> {
                        degree = 90
                    }
                    ExifInterface.ORIENTATION_ROTATE_180 -> {
                        degree = 180
                    }
                    ExifInterface.ORIENTATION_ROTATE_270 -> {
                        degree = 270
                    }

                }
            } catch (e: IOException) {
                // An unreadable file is treated as unrotated and still returns 0.
                e.printStackTrace()
            }
            return degree
        }

        /**
         * 获取图片Uri
         * @param activity
         * @param path 文件名(包括绝对路径)
         * @return Uri
         */
        fun getRotatedUri(activity: Activity, path: String?): Uri? {
            // Returns the file's own URI when no rotation is needed; otherwise it returns the URI
            // of a rotated copy inserted into the media store.
            path ?: return null
            // 获取图片旋转角度
            val degree = getBitmapDegree(path)
            val uri: Uri
            if (degree != 0) {
                // 旋转图片
                val bitmap = rotateBitmap(BitmapFactory.decodeFile(path), degree)
                val imageUrl =
                    MediaStore.Images.Media.insertImage(activity.contentResolver, bitmap, null, null)
                // The media store can return null from the insert, and in that case the whole
                // method returns null.
                uri = Uri.parse(imageUrl ?: return null)
            } else {
                uri = Uri.fromFile(File(path))
            }
            return uri
        }

        /**
         * 屏幕截图.
         *
         * @param view
         * @return Bitmap
         */
        fun getViewScreenShot(view: View?): Bitmap? {
            // Captures a view into a new ARGB_8888 bitmap and returns null when the view is null
            // or drawing throws.
            var bmp: Bitmap? = null
            view ?: return null

            try {
                // A WebView is measured with UNSPECIFIED specs and laid out at that size, so the
                // bitmap covers its full content height rather than only its on-screen area.
                if (view is WebView) {
                    view.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    view.layout(0, 0, view.getMeasuredWidth(), view.measuredHeight)
                    view.isDrawingCacheEnabled = true
                    view.buildDrawingCache()
                    //WebView加载的整个内容的大小
                    bmp = Bitmap.createBitmap(
                        view.measuredWidth,
                        view.measuredHeight,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bmp!!)
                    //将内容花在上面
                    val paint = Paint()
                    canvas.drawBitmap(bmp, 0f, view.measuredHeight.toFloat(), paint)
                    view.draw(canvas)
                    view.isDrawingCacheEnabled = false
                    view.destroyDrawingCache()
                } else {
                    // Other views use their current measured size, so they must already have been
                    // measured, or the size may be zero and bitmap creation throws into the catch.
                    view.isDrawingCacheEnabled = true
                    view.buildDrawingCache()
                    //普通的控件的大小
                    bmp = Bitmap.createBitmap(
                        view.measuredWidth,
                        view.measuredHeight,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bmp!!)
                    //将内容花在上面
                    val paint = Paint()
                    canvas.drawBitmap(bmp, 0f, view.measuredHeight.toFloat(), paint)
                    view.draw(canvas)
                    view.isDrawingCacheEnabled = false
                    view.destroyDrawingCache()
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(getLogTag(), e)
            }

            return bmp
        }

        /**
         * 回收bitmap对象
         *
         * @param bitmap
         */
        fun recycleBitmap(bitmap: Bitmap?) {
            // Null and already-recycled bitmaps are skipped, so this can be called more than once
            // on the same bitmap.
            bitmap ?: return

            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }

        /**
         * 旋转bitmap
         *
         * @param bitmap bitmap对象
         * @param degree 旋转角度
         */
        fun rotateBitmap(bitmap: Bitmap?, degree: Int): Bitmap? {
            // Returns a rotated copy and recycles the input, so callers must keep only the
            // returned bitmap. A null input, such as a failed decode, gives null.
            bitmap ?: return null

            val matrix = Matrix()
            // The filtered createBitmap call sizes the result to the rotated bounds, so 90 or 270
            // degrees swaps width and height.
            matrix.postRotate(degree.toFloat())
            // 创建新的图片
            val rotatedBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            return rotatedBitmap
        }

        /**
         * 读取图片并按指定角度旋转
         *
         */
        fun rotateBitmapByPath(path: String?, degree: Int): Bitmap? {
            // Decodes the file at full size with no sampling before rotating it.
            path ?: return null

            val bitmap = rotateBitmap(BitmapFactory.decodeFile(path), degree)
            return bitmap
        }

        /**
         * Writes the bitmap to a timestamped PNG in app storage, inserts it into the media store,
         * and then sends a scan broadcast for the file. It returns false on any failure.
         */
        fun saveImageToGallery(bitmap: Bitmap?): Boolean {
            bitmap ?: return false

            try {
                // The name uses the current time in milliseconds, so two saves in the same
                // millisecond would target the same path.
                val path = WelderexAppFileApi
                    .getFileStoragePath("image/") + System.currentTimeMillis() + ".png"
                val file = File(path)
                WelderexLogApi.error(getLogTag(), "saveImageToGallery file=" + file.absoluteFile)
                val fileName = file.absolutePath
                val isOk = saveBitmap(bitmap, fileName)

                // If the file write fails, the gallery steps are skipped, but the finally block
                // still recycles the bitmap.
                if (!isOk) {
                    return false
                }

                // 保存到相册
                MediaStore.Images.Media.insertImage(
                    AppBaseApplication.application.contentResolver,
                    bitmap,
                    file.name,
                    null
                )
                // 最后通知图库更新
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val uri = Uri.fromFile(file)
                intent.data = uri
                AppBaseApplication.application.sendBroadcast(intent)

            } catch (e: Exception) {
                WelderexLogApi.exception(getLogTag(), e)
                return false
            } finally {
                // The bitmap is recycled in every outcome, success included, so the caller gives
                // up ownership by calling this.
                recycleBitmap(bitmap)
            }
            return true
        }

        /**
         * Returns false for a null or recycled bitmap and for write errors. The 80 quality has no
         * effect because PNG is lossless.
         */
        fun saveBitmap(bitmap: Bitmap?, imagePath: String): Boolean {
            if (bitmap == null || bitmap.isRecycled) {
                return false
            }
            try {
                val writer = FileOutputStream(imagePath)
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, writer)
                writer.close()
                return true
            } catch (e: IOException) {
                WelderexLogApi.exception(getLogTag(), e)
            }
            return false
        }

        /**
         * Sizes and encodes a QR code for non-empty text, so that longer text gets a higher
         * version and a larger image.
         */
        fun smartGenerateQrCode(content: String?): Bitmap? {
            content ?: return null
            if (content.isEmpty()) return null

            // The version returned for the length is also passed to the encoder, so the size
            // chosen here matches the number of modules drawn.
            val qrVersion = getQrVersion(content.length)
            // The value passed to dip2px grows by 10 per version around 170 at version 10. Version
            // 8 passes 150, and version 14 passes 210.
            val baseSize = WelderexAppUiApi.dip2px(170f + 10f * (qrVersion - 10))
            val qrSize = baseSize * 0.75f
            val reScale = AppBaseApplication.application.resources?.displayMetrics?.density ?: 1f
            // dip2px's result is scaled by 0.75 and then divided by the display density, falling
            // back to 1 when metrics are missing. With a result of 300 and density 2, the size is
            // 225 / 2, truncated to 112.
            val reSize = (qrSize / reScale).toInt()
            WelderexLogApi.error(getLogTag(), "createQrCodeBitmap() length=${content.length} version=$qrVersion  scaleSize=$reSize")
            return createQrCodeBitmap(content, reSize, reSize, qrVersion)
        }

        // 按内容长度选择二维码版本
        private fun getQrVersion(length : Int): Int {
            // The thresholds are checked in order, so 200 characters falls past 152 and 180, lands
            // in the third case, and gives version 10. Lengths of 331 or more all get version 14.
            return when {
                length < 152 -> 8
                length < 180 -> 9
                length < 213 -> 10
                length < 251 -> 11
                length < 287 -> 12
                length < 331 -> 13
                else -> 14
            }
        }

        /**
         * Stacks the bitmaps top to bottom. The height is their sum, and the width is taken from
         * the last bitmap in the list. With no bitmaps, both sizes stay 0, and createBitmap
         * rejects a zero size.
         */
        fun stitchingAnyBitmap(vararg bitmaps: Bitmap): Bitmap? {
            var width = 0
            var height = 0
            for (bmp in bitmaps) {
                width = bmp.width
                height += bmp.height
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            var y = 0
            for (bmp in bitmaps) {
                canvas.drawBitmap(bmp, 0f, y.toFloat(), null)
                y += bmp.height
            }
            return bitmap
        }

        /**
         * Returns null unless both the content and the bottom bitmap are given. The header is
         * optional and changes the layout.
         */
        fun stitchingBitmap(mContext: Context, headerBitmap: Bitmap?, contentBitmap: Bitmap?, bottomBitmap: Bitmap?): Bitmap? {
            if (contentBitmap == null || bottomBitmap == null) {
                return null
            }

            val width = contentBitmap.width
            val headerSpace = StatusBarUtils.dpToPx(mContext, 80f)
            // With a header, the content is pushed down by 80dp in pixels to leave room for it;
            // without one, the content starts at the top.
            val contentTop = if (headerBitmap == null) 0 else headerSpace.toInt()
            val height = contentTop + contentBitmap.height + bottomBitmap.height
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Filling with white first gives the header band and any area narrower than the
            // content an opaque background.
            bitmap.eraseColor(ContextCompat.getColor(mContext, android.R.color.white))
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(contentBitmap, 0f, if (headerBitmap == null) 0f else headerSpace.toFloat(), null)

            val margin = StatusBarUtils.dpToPx(mContext, 8f)
            if (headerBitmap != null) {
                // The header is drawn over the reserved band, inset 8dp from the top and right
                // edges, so it is right-aligned rather than left-aligned.
                canvas.drawBitmap(headerBitmap, (width - headerBitmap.width - margin).toFloat(), margin.toFloat(), null)
            }

            // The bottom bitmap starts below the content, including the header offset.
            canvas.drawBitmap(bottomBitmap, 0f, (contentTop + contentBitmap.height).toFloat(), null)

            // The width comes from the content bitmap, so a wider bottom bitmap is clipped at the
            // right edge.
            return bitmap
        }
    }
}
