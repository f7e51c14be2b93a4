/*
 * Gives callers one entry point for app logging: nearly every method forwards to the logger held
 * by DatabaseHolder.instance, while encrypt and decrypt go to AesCipher and getExceptionStackTrace
 * works locally. The level shortcuts differ only in the level code they pass to log(). initAppLog
 * gives the logger the context plus callbacks for uploading logs and fetching the cid and channel
 * values.
 */
package com.welderex.log.api

import android.content.Context

import welderex.hub.AesCipher
import welderex.hub.DatabaseHolder

import java.io.PrintWriter
import java.io.StringWriter

object WelderexLogApi {
    fun exception(tag: String? = null, exception: Throwable?) = DatabaseHolder.instance.logger.exception(tag, exception)

    // The first argument of log() is the logger's own level code
    fun dLog(s: String?) = DatabaseHolder.instance.logger.log(6, s)
    fun wLog(s: String?) = DatabaseHolder.instance.logger.log(2, s)
    fun iLog(s: String?) = DatabaseHolder.instance.logger.log(5, s)
    fun eLog(s: String?) = DatabaseHolder.instance.logger.log(1, s)
    fun nLog(s: String?) = DatabaseHolder.instance.logger.log(4, s)
    fun fLog(s: String?) = DatabaseHolder.instance.logger.log(0, s)

    /**
     * Unlike the one-argument fLog, a null throwable logs nothing at all. Otherwise crashInfo
     * formats the message and throwable, the same routine getCrashInfo exposes, and the result is
     * logged at code 0.
     */
    fun fLog(s: String?, throwable: Throwable?) {
        if (throwable == null) {
            return
        }
        DatabaseHolder.instance.logger.apply { log(0, crashInfo(s, throwable)) }
    }

    fun uLog(s: String?) = DatabaseHolder.instance.logger.log(3, s)
    /**
     * Returns an empty string for null. Otherwise printStackTrace writes the full trace into the
     * StringWriter, which is read before use closes the PrintWriter.
     */
    fun getExceptionStackTrace(e: Throwable?): String {
        var log = ""
        e?.let {
            val sw = StringWriter()
            PrintWriter(sw).use {
                e.printStackTrace(it)
                log = sw.toString()
            }
        }
        return log
    }

    /**
     * Both methods take the caller's password; there is no built-in one.
     */
    fun encrypt(content: String?, password: String?) = AesCipher.encrypt(content, password)
    fun decrypt(content: String?, password: String?) = AesCipher.decrypt(content, password)

    /**
     * Every flag except enabled defaults to true, so enableDebug(true) alone switches on all
     * features; the flags are passed on in the same order.
     */
    fun enableDebug(
        enabled: Boolean,
        logcat: Boolean = true,
        fileLog: Boolean = true,
        crashReport: Boolean = true,
        anrReport: Boolean = true,
        networkLog: Boolean = true,
        uploadLog: Boolean = true,
    ) {
        DatabaseHolder.instance.logger.enableDebug(
            enabled,
            logcat,
            fileLog,
            crashReport,
            anrReport,
            networkLog,
            uploadLog
        )
    }

    fun setDelta(delta: Long) = DatabaseHolder.instance.logger.setDelta(delta)

    fun debug(tag: String?, msg: String?) = DatabaseHolder.instance.logger.debug(tag, msg)

    fun error(tag: String?, msg: String?) = DatabaseHolder.instance.logger.error(tag, msg)

    fun info(tag: String?, msg: String?) = DatabaseHolder.instance.logger.info(tag, msg)

    fun getCrashInfo(channel: String?, e: Throwable): String {
        return DatabaseHolder.instance.logger.crashInfo(channel, e)
    }

    fun isDebuggable() = DatabaseHolder.instance.logger.isDebuggable()

    fun pauseAppLog() = DatabaseHolder.instance.logger.pauseAppLog()

    fun resumeAppLog() = DatabaseHolder.instance.logger.resumeAppLog()

    fun uploadAppLog() = DatabaseHolder.instance.logger.uploadAppLog()

    fun initAppLog(
        applicationContext: Context,
        logUploadTask: (String) -> Boolean,
        getCidTask: () -> String?,
        getChannelTask: () -> String?
    ) = DatabaseHolder.instance.logger.initAppLog(
        applicationContext, logUploadTask,
        getCidTask,
        getChannelTask
    )
}
