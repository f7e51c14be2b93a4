/*
 * Opens the image viewer activity on PNG files written to the app's files directory, passed as an
 * AppImageInfo list extra, and inspects the first page of the ViewPager. The single-image test
 * runs in landscape, through the class's qualifiers. It steps the zoom controls, checks both the
 * view's scale and its drawn matrix, then closes with the back arrow. The several-image test
 * checks the page count, the indicator and that zoom is off, then shows that lifting a finger
 * finishes the activity.
 */
package com.welderex.framework.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.FrameworkStartTest
import com.welderex.framework.ui.activity.AppImageShowActivity
import com.welderex.framework.ui.activity.AppImageShowActivity.AppImageInfo
import com.welderex.image.zoom.ui.WelderexZoomImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** F13: the image viewer opens a local image and zooms it with its controls; several images page without zoom. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class, qualifiers = "land")
class ImageViewerTest {
    /**
     * Writes a 60×40 solid blue PNG at quality 100 and returns its path; the zoom test's fit-scale
     * check divides by these same 60 and 40.
     */
    private fun png(name: String): String {
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        val bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper
     * afterwards runs the work posted during setup before any page is read.
     */
    private fun open(vararg images: AppImageInfo) =
        Robolectric.buildActivity(AppImageShowActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AppImageShowActivity::class.java)
                .putExtra("app_extra_images", arrayListOf(*images))).setup().get()
            .also { ShadowLooper.idleMainLooper() }

    @Test
    fun singleLocalImageZoomsInAndOut() {
        val activity = open(AppImageInfo(png("one.png"), false))
        // Child 0 of the pager is the first page; its views are found within that page, not the
        // activity.
        val page = activity.binding.viewPager.getChildAt(0)
        val zoom = page.requireViewById<WelderexZoomImageView>(R.id.zoomImageView)
        assertNotNull(zoom.drawable)
        assertTrue(zoom.isZoomable)
        // landscape: back arrow and zoom controls, no close button, no indicator for one image
        assertEquals(View.VISIBLE, activity.binding.ivImageBack.visibility)
        assertEquals(View.GONE, activity.binding.ivClose.visibility)
        assertEquals(View.GONE, activity.binding.indicator.visibility)
        assertEquals(View.VISIBLE, page.requireViewById<View>(R.id.llVerticalScaleRoot).visibility)

        val zoomIn = page.requireViewById<ImageView>(R.id.ivZoomIn)
        val zoomOut = page.requireViewById<ImageView>(R.id.ivZoomOut)
        // Zoom out starts disabled at the initial scale of 1.
        assertFalse(zoomOut.isEnabled)
        zoomIn.performClick()
        zoomIn.performClick()
        // Two clicks from 1.0 reach 2.0, so each step is 0.5, and one zoom out returns to 1.5.
        assertEquals(2.0f, zoom.scale, 0.001f)
        assertTrue(zoomOut.isEnabled)
        zoomOut.performClick()
        assertEquals(1.5f, zoom.scale, 0.001f)
        // the drawn matrix carries the zoom on top of the fit-centre scale
        val fit = minOf(zoom.width / 60f, zoom.height / 40f)
        // getValues fills the matrix row by row, so m[0] is the horizontal scale.
        val m = FloatArray(9).also { zoom.imageMatrix.getValues(it) }
        assertEquals(fit * 1.5f, m[0], 0.01f)

        activity.binding.ivImageBack.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun severalImagesPageWithIndicatorAndNoZoom() {
        // Both images are marked true, the opposite of the single zoomable image.
        val activity = open(AppImageInfo(png("a.png"), true), AppImageInfo(png("b.png"), true))
        assertEquals(2, activity.binding.viewPager.adapter!!.count)
        assertEquals(View.VISIBLE, activity.binding.indicator.visibility)
        val page = activity.binding.viewPager.getChildAt(0)
        val zoom = page.requireViewById<WelderexZoomImageView>(R.id.zoomImageView)
        assertFalse(zoom.isZoomable)
        assertEquals(View.GONE, page.requireViewById<View>(R.id.llVerticalScaleRoot).visibility)
        // touchDisappear: lifting the finger closes the viewer
        shadowOf(zoom).onTouchListener.onTouch(zoom, android.view.MotionEvent.obtain(0, 0, 1, 1f, 1f, 0))
        assertTrue(activity.isFinishing)
    }
}
