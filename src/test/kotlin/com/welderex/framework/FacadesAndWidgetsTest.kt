/*
 * Exercises the framework's static facades and one custom widget under Robolectric, with
 * FrameworkStartTest.HostApp as the application. The first test runs the facades in a fixed
 * sequence: an AES round trip, MD5 and Base64, JSON both ways, task and UI-task dispatch, then a
 * file lifecycle in which later steps read files that earlier steps wrote or deleted. The second
 * test checks only the text view's highlight colour. Neither test calls initAppFrameworkModule, so
 * these facades are used here without the framework's start.
 */
package com.welderex.framework

import android.os.Looper
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppSecurityApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.framework.repo.network.pojo.AppBaseRequestBean
import com.welderex.framework.ui.view.WelderexTextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** F18: the facades' own logic (AES, MD5/Base64, JSON, threads, files) and a widget's behaviour. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class FacadesAndWidgetsTest {
    @Test
    fun facadesDoTheirWork() {
        // AES: round trip; another key does not decrypt
        val secret = WelderexAppSecurityApi.aesEncrypt("Wörterbuch 词典", "0123456789abcdef")!!
        assertNotEquals("Wörterbuch 词典", secret)
        assertEquals("Wörterbuch 词典", WelderexAppSecurityApi.aesDecrypt(secret, "0123456789abcdef"))
        // A 16-character ASCII key is 16 bytes, the AES-128 key size. Decrypting with a different
        // key returns null rather than throwing, so callers must handle null.
        assertNull(WelderexAppSecurityApi.aesDecrypt(secret, "fedcba9876543210"))

        // MD5 and Base64
        assertEquals("900150983cd24fb0d6963f7d28e17f72", WelderexAppStringApi.getMD5String("abc"))
        // Standard Base64 of "ab" is "YWI=", so the encoder drops the trailing padding. The next
        // line shows that decoding still restores non-ASCII text intact.
        assertEquals("YWI", WelderexAppStringApi.getEncodeString("ab"))
        assertEquals("Grüße", WelderexAppStringApi.getDecodeString(WelderexAppStringApi.getEncodeString("Grüße")))

        // JSON both ways
        val bean = WelderexAppJsonApi.fromJson<AppBaseRequestBean>("""{"state":1,"msg":"ok","servertime":"42"}""")!!
        assertEquals(1, bean.state)
        assertEquals("42", bean.servertime)
        val again = WelderexAppJsonApi.fromJson<AppBaseRequestBean>(WelderexAppJsonApi.toJson(bean))!!
        assertEquals("ok", again.msg)
        // Malformed JSON yields null instead of an exception.
        assertNull(WelderexAppJsonApi.fromJson<AppBaseRequestBean>("{not json"))

        // threads: a task runs off the main thread, a UI task on it
        val done = CountDownLatch(1)
        var worker: Thread? = null
        // worker is written on the pool thread and read here. The latch's countDown and await pair
        // makes that write visible before the assertion.
        WelderexAppThreadApi.executeTask { worker = Thread.currentThread(); done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // Comparing with the main looper's thread shows that executeTask does not run inline on
        // the calling main thread.
        assertNotEquals(Looper.getMainLooper().thread, worker)
        var onMain = false
        // executeUiTask only posts to the main looper. onMain stays false until the paused
        // Robolectric looper is idled on the next line.
        WelderexAppThreadApi.executeUiTask { onMain = WelderexAppThreadApi.isMainThread() }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(onMain)

        // files: save, size, md5, copy, name, delete; a missing source copies nothing
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "facades").apply { mkdirs() }
        val a = File(dir, "a.txt").path
        val b = File(dir, "b.txt").path
        // On success saveFile returns the same path it wrote to.
        assertEquals(a, WelderexAppFileApi.saveFile(a, "abc".toByteArray()))
        assertNull(WelderexAppFileApi.saveFile(File(dir, "no/such/c.txt").path, "abc".toByteArray())) // its folder is missing
        // Three bytes, the encoding of "abc" by toByteArray.
        assertEquals(3L, WelderexAppFileApi.getFileSize(a))
        assertEquals("900150983cd24fb0d6963f7d28e17f72", WelderexAppFileApi.getFileMD5(a))
        assertTrue(WelderexAppFileApi.copyFile(a, b))
        assertArrayEquals("abc".toByteArray(), WelderexAppFileApi.getFileBuffer(b))
        assertEquals("b.txt", WelderexAppFileApi.getFileName(b))
        assertTrue(WelderexAppFileApi.deleteFileOrDir(a))
        assertFalse(WelderexAppFileApi.isFileExist(a))
        // This depends on order: a was deleted two lines above, so copying from it fails with
        // false.
        assertFalse(WelderexAppFileApi.copyFile(a, b))
        assertArrayEquals("abc".toByteArray(), WelderexAppFileApi.getFileBuffer(b)) // the existing target is kept
    }

    @Test
    fun welderexTextViewShowsNoSelectionHighlight() {
        // Passing a null AttributeSet builds the view from code without XML attributes.
        val view = WelderexTextView(RuntimeEnvironment.getApplication(), null)
        view.text = "Wort"
        // A highlight colour of 0 is fully transparent, so selected text gets no tinted
        // background.
        assertEquals(0, view.highlightColor)
    }
}
