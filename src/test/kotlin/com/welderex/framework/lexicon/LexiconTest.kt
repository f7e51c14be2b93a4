/*
 * Installs a lexicon from a tab-separated archive placed in the app's download folder, then loads
 * it both as an ADict and as an hdb and searches it. decompressLexicon consumes the archive and
 * makes isLexiconHasInstall true. After releaseADict the dictionary object still exists but
 * answers null. The second test shows that a missing archive installs nothing and both loaders
 * return null.
 */
package com.welderex.framework.lexicon

import com.welderex.framework.FrameworkStartTest
import com.welderex.framework.api.WelderexAppLexiconApi
import com.welderex.framework.base.AppBaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import welderex.hub.FileUtils2
import java.io.File

/** F15: a downloaded package is installed (converted into data/), loaded as lexicon and hdb, and searched. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class LexiconTest {
    @Test
    fun installLoadAndSearch() {
        val app = AppBaseApplication.application
        val archive = File(FileUtils2.getFileDirPath(app, "download/") + "de_extra.adgz")
        archive.parentFile!!.mkdirs()
        // The first line holds the version read back as hdb.version. Each later line has four
        // tab-separated fields: key, id, pronunciation and gloss.
        archive.writeText("#version\t3\nZugspitze\t200001\tˈt͡suːkˌʃpɪt͡sə\tn. 楚格峰\nWatt\t200002\tvat\tn. 瓦特；浅滩\n")
        assertFalse(WelderexAppLexiconApi.isLexiconHasInstall("de_extra"))

        assertTrue(WelderexAppLexiconApi.decompressLexicon(false, null, "de_extra", true))
        assertTrue(WelderexAppLexiconApi.isLexiconHasInstall("de_extra"))
        assertFalse(archive.exists())

        val dict = WelderexAppLexiconApi.getADict("de_extra")!!
        // The lower-case key finds "Zugspitze", so lookup ignores case. The value is everything
        // after the key.
        assertEquals("200001\tˈt͡suːkˌʃpɪt͡sə\tn. 楚格峰", dict.searchByKey2("zugspitze"))
        assertNull(dict.searchByKey2("Abend"))
        // Normalising trims the surrounding spaces but keeps the case.
        assertEquals("Watt", WelderexAppLexiconApi.getNormalizeSearchKey("  Watt "))

        val hdb = WelderexAppLexiconApi.getHdb("de_extra")!!
        assertEquals(3, hdb.version)
        WelderexAppLexiconApi.releaseHdb("de_extra")
        WelderexAppLexiconApi.releaseADict("de_extra")
        // The released dict object can still be called but no longer finds entries.
        assertNull(dict.searchByKey2("Watt"))
    }

    @Test
    fun missingArchiveIsNotInstalled() {
        // no archive at all: nothing is converted and the lexicon stays absent
        assertFalse(WelderexAppLexiconApi.decompressLexicon(false, null, "de_none", true))
        assertNull(WelderexAppLexiconApi.getADict("de_none"))
        assertNull(WelderexAppLexiconApi.getHdb("de_none"))
    }
}
