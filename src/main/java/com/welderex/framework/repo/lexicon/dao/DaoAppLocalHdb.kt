/*
 * Wraps a native database addressed by an integer id. The companion loads the native library once,
 * loadHdb resolves the main file and an optional patch file and hands both to native code, and
 * version, patchVersion and release use the same id. Call loadHdb before reading versions.
 */
package com.welderex.framework.repo.lexicon.dao

import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.log.api.WelderexLogApi

class DaoAppLocalHdb constructor(private val hdbId: Int,
                                           private val hdbFileName: String,
                                           private val hdbPatchFileName: String?,) {

    companion object {
        private val simpleNameLazy = lazy {
            javaClass.simpleName
        }

        private val tag get() = simpleNameLazy.value

        /**
         * Runs once, on first use of the class; a load failure is only logged, so later native
         * calls fail rather than construction.
         */
        init {
            try {
                WelderexLogApi.nLog("[$tag][loadLibrary][hdhdblib]")
                System.loadLibrary("hdhdblib")
            } catch (e: Throwable) {
                WelderexLogApi.exception(tag,e)
            }
        }
    }

    private external fun load_hdb(hdbId: Int, hdbPath: String, hdbPatchPath: String?): Boolean
    private external fun reset_hdb(hdbId: Int)
    private external fun release_hdb(hdbId: Int)
    private external fun get_hdb_version(hdbId: Int): Int
    private external fun is_hdb_loaded(hdbId: Int): Boolean
    private external fun get_hdb_patch_version(hdbId: Int): Int
    private external fun is_hdb_patch_loaded(hdbId: Int): Boolean
    fun loadHdb(): Boolean {
        val bt = System.currentTimeMillis()
        val hdbPath = WelderexAppFileApi.getEducationalDevicesPreBuildInDataPath(hdbFileName)
        // A missing main file ends the load with false before any native call.
        if(!WelderexAppFileApi.isFileExist(hdbPath)) {
            WelderexLogApi.eLog("${tag}->loadHdb() failed hdbFileName=$hdbFileName hdbPath=$hdbPath not exist")
            return false
        }

        // The patch is optional: a null or empty name, or a missing file, gives null, and loading
        // goes on without a patch.
        val hdbPatchPath: String? =
            if(hdbPatchFileName.isNullOrEmpty()) null else WelderexAppFileApi.getEducationalDevicesPreBuildInDataPath(hdbPatchFileName)
        val hdbPatchPathOrNull = if(WelderexAppFileApi.isFileExist(hdbPatchPath))hdbPatchPath else run {
            WelderexLogApi.dLog("${tag}->loadHdb() hdbPatchPath=$hdbPatchPath not exist")
            null
        }

        val result = load_hdb(hdbId, hdbPath!!, hdbPatchPathOrNull)
        WelderexLogApi.nLog("${tag}->loadHdb() status=$result hdbPath=$hdbPath hdbVersion=$version hdbPatchPath=$hdbPatchPathOrNull patchHdbVersion=$patchVersion consume=${System.currentTimeMillis() - bt}")
        return result
    }

    /**
     * Not cached; each read asks native code for the current value for hdbId.
     */
    val version: Int
        get() {
            return get_hdb_version(hdbId)
        }

    val patchVersion: Int
        get(){
            return get_hdb_patch_version(hdbId)
        }

    fun release() {
        release_hdb(hdbId)
    }
}
