/*
 * Gives the app one entry point for speech work: it hands out audio players and recorders, lazily
 * builds a single shared speech recognizer and a single speech evaluator, turns numeric speech
 * error codes into localized messages, and derives a 0 to 100 volume level from 16-bit PCM
 * samples. Both start methods follow the same path. When an activity is given, they first ask for
 * RECORD_AUDIO and report code 9 on denial. They then create the engine if its field is null,
 * register an application close callback that releases it, and start it. The release methods null
 * the fields, so the next start builds a new engine. Cancel and end calls only reach an engine
 * after a start has created one; before that they just log an error.
 */
package com.welderex.asr.api

import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

import com.welderex.asr.R
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppPermissionApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.log.api.WelderexLogApi
import com.huawei.hiai.asr.AsrRecognizer

import welderex.hub.ActionListener
import welderex.hub.AccountActions
import welderex.hub.AppAudioPlayer
import welderex.hub.AppAudioTrackPlayer
import welderex.hub.AppSpeechEvaluator
import welderex.hub.AudioRecorder
import welderex.hub.AudioTrackPlayer
import welderex.hub.DefaultSpeechRecognizer
import welderex.hub.HiAiSpeechRecognizer
import welderex.hub.MarkerInterface
import welderex.hub.Mp3Recorder
import welderex.hub.PropertyDelegate
import welderex.hub.RecorderListener
import welderex.hub.ResultCallback
import welderex.hub.SpeechRecognizer

object WelderexAppSpeechApi {
    private val TAG: String by lazy { WelderexAppSpeechApi::class.java.simpleName }
    private var speechRecognizer: SpeechRecognizer? = null
    /**
     * Typed as AccountActions. It holds the AppSpeechEvaluator created on the first evaluator
     * start and is set back to null by onSpeechEvaluatorRelease.
     */
    private var speechEvaluator: AccountActions? = null
    /**
     * Built on first access with no listener. Every later getSharedAppAudioPlayer call returns
     * that same instance, so callers that need a listener use getAppAudioPlayer instead.
     */
    private val sharedAudioPlayer: MarkerInterface by lazy {  (getAppAudioPlayer(null))}
    /**
     * Defaults to 500 and is only stored and returned by its accessor pair in this object.
     */
    private var AUDIO_PLAY_INTERVAL_INMILLIS: Long = 500;


    fun getAUDIO_PLAY_INTERVAL_INMILLIS() = AUDIO_PLAY_INTERVAL_INMILLIS


    @kotlin.jvm.JvmName("getSharedAppAudioPlayer")
    fun getSharedAppAudioPlayer(): MarkerInterface {
        return sharedAudioPlayer
    }

    /**
     * Returns a new player on each call, unlike the shared instance.
     */
    @kotlin.jvm.JvmName("getAppAudioPlayer")
    fun getAppAudioPlayer(audioPlayListener: ActionListener?) : MarkerInterface {
        return (AppAudioPlayer(audioPlayListener))
    }

    @kotlin.jvm.JvmName("getAppAudioTrackPlayer")
    fun getAppAudioTrackPlayer(audioPlayListener: ActionListener?) :AudioTrackPlayer {
        return (AppAudioTrackPlayer(objAudioListener = audioPlayListener))
    }

    @kotlin.jvm.JvmName("getAppMp3Recorder")
    fun getAppMp3Recorder(recorderListener: RecorderListener?): AudioRecorder {
        return (Mp3Recorder(recorderListener))
    }

    @kotlin.jvm.JvmName("setAUDIO_PLAY_INTERVAL_INMILLIS")
    fun setAUDIO_PLAY_INTERVAL_INMILLIS(audioRecordVolumeMax: Long)  {
        this.AUDIO_PLAY_INTERVAL_INMILLIS = audioRecordVolumeMax

    }

    /**
     * Starts at 0 and is only read and written through its accessor pair in this object.
     */
    private var pcmAudioPlayerTimeInMillis: Long = 0

    @kotlin.jvm.JvmName("getPcmAudioPlayerTimeInMillis")
    fun getPcmAudioPlayerTimeInMillis(): Long {
        return pcmAudioPlayerTimeInMillis
    }

    @kotlin.jvm.JvmName("setPcmAudioPlayerTimeInMillis")
    fun setPcmAudioPlayerTimeInMillis(pcmAudioPlayerTimeInMillis: Long)  {
        this.pcmAudioPlayerTimeInMillis = pcmAudioPlayerTimeInMillis

    }

    /**
     * Maps codes 1 to 9 to string resources. For example, 9, which both start methods pass to
     * onError when RECORD_AUDIO is denied, becomes the no_permission text. Any other code, such as
     * 0 or 10, falls to error_other. AppBaseApplication.application must be set before this is
     * called.
     */
    fun getSpeechErrorMessage(errorCode: Int): String {
        return when (errorCode) {
            3 -> AppBaseApplication.application
                .getString(R.string.error_audio)
            5 -> AppBaseApplication.application
                .getString(R.string.error_client)
            2 -> AppBaseApplication.application
                .getString(R.string.error_network)
            4 -> AppBaseApplication.application
                .getString(R.string.error_server)

            9 -> AppBaseApplication.application
                .getString(R.string.no_permission)

            7 -> AppBaseApplication.application
                .getString(R.string.error_no_match)

            1 -> AppBaseApplication.application
                .getString(R.string.network_timeout)
            6 -> AppBaseApplication.application
                .getString(R.string.match_timeout)
            8 -> AppBaseApplication.application
                .getString(R.string.engine_busy)
            else -> AppBaseApplication.application.getString(R.string.error_other)
        }
    }

    /**
     * Only logs when no evaluator has been created yet. onSpeechEvaluatorStart registers this as
     * the activity pause callback.
     */
    fun onSpeechEvaluatorCancle() {
        if (speechEvaluator == null) {
            WelderexLogApi.error(TAG, "onSpeechEvaluatorCancle() speechEvaluator not init!")
        } else {

            speechEvaluator?.start()

        }
    }

    fun onSpeechEvaluatorEnd() {
        if (speechEvaluator == null) {
            WelderexLogApi.error(TAG, "onSpeechEvaluatorEnd() speechEvaluator not init!")
        } else {

            speechEvaluator?.refresh()

        }
    }

    /**
     * Invoked from the application close callback that is added when the evaluator is created.
     * Stopping and then nulling the field means the next start builds a fresh AppSpeechEvaluator.
     */
    internal fun onSpeechEvaluatorRelease() {
        if (speechEvaluator == null) {
            WelderexLogApi.error(TAG, "onSpeechEvaluatorRelease() speechEvaluator not init!")
        } else {

            speechEvaluator?.stop()

            speechEvaluator = null
        }
    }

    /**
     * Unlike the recognizer start, this runs with no protocol-agreement check. Without an activity
     * it skips the permission check and the pause hook and starts directly. With an activity, the
     * evaluator is only created and started after RECORD_AUDIO is granted. An existing evaluator
     * is reused, and the new callback is set before signIn so that results of this run reach this
     * listener.
     */
    @Synchronized
    fun onSpeechEvaluatorStart(
        activity: AppDispatcherActivity?,
        language: String, evaText: String,
        evaTextPhoneme: String? = null,
        evaFilePath: String? = null,
        listener: ResultCallback
    ) {
        if (activity == null) {
            // The close callback is registered together with creation, so each new evaluator gets
            // exactly one release hook.
            if (speechEvaluator == null) {
                (AppSpeechEvaluator().apply {
                    attach(AppBaseApplication.application)
                    AppBaseApplication.application.addCloseCallback {
                        onSpeechEvaluatorRelease()
                    }
                }).let {
                    speechEvaluator = it
                }

            }
                speechEvaluator?.setCallback(listener)
                speechEvaluator?.signIn(language, evaText, evaTextPhoneme, evaFilePath)

        } else {
            WelderexAppPermissionApi.doSomethingWithCheckPermissionInActivity(
                activity,
                Manifest.permission.RECORD_AUDIO, 1002,
                permissionGrantCallBack = {
                    if (speechEvaluator == null) {
                        (AppSpeechEvaluator().apply {
                            attach(AppBaseApplication.application)
                            AppBaseApplication.application.addCloseCallback {
                                onSpeechEvaluatorRelease()
                            }
                        }).let {
                            speechEvaluator = it
                        }

                    }
                        activity.setPauseCallback {
                            onSpeechEvaluatorCancle()
                        }
                        speechEvaluator?.setCallback(listener)
                        speechEvaluator?.signIn(language, evaText, evaTextPhoneme, evaFilePath)
                }, permissionDeniedCallBack = {
                    // 9: 没有录音权限
                    listener.onError(9)
                }
            )

        }
    }


    fun onSpeechRecognizerCancle() {
        if (speechRecognizer == null) {
            WelderexLogApi.error(TAG, "onSpeechRecognizerCancle() speechRecognizer not init!")
        } else {
            speechRecognizer?.cancel()
        }
    }

    fun onSpeechRecognizerEnd() {
        if (speechRecognizer == null) {
            WelderexLogApi.error(TAG, "onSpeechRecognizerEnd() speechRecognizer not init!")
        } else {
            speechRecognizer?.end()
        }
    }

    /**
     * Returns true only when the context has a package manager, the HiAI AsrRecognizer class can
     * be loaded, and the installed com.huawei.hiai package reports a version code of at least
     * 1000000000. A missing package or a null context gives false.
     */
    private fun isSupportHiAIPlugin(
        context: Context?
    ): Boolean {
        var supportHiAIPlugin = false

        val packageManager = context?.getPackageManager()

        WelderexLogApi.nLog("$TAG->isSupportHiAIPlugin() context=$context packageManager=$packageManager")

        if (packageManager == null) {
            return false
        }

        // 检查 HiAI ASR SDK 是否存在
        val bRet: Boolean = try {
            // Referencing the class literal makes the runtime load it. A missing SDK therefore
            // shows up here as NoClassDefFoundError rather than later, when a recognizer is used.
            val noattrs = AsrRecognizer::class.java
            true
        } catch (err: NoClassDefFoundError) {
            WelderexLogApi.exception(TAG, err)
            false
        }

        if (bRet) {
            val HiAIPlugVersionCode = 1000000000L
            try {
                val hiAIPluginInfo: PackageInfo = packageManager.getPackageInfo(
                    "com.huawei.hiai",
                    0
                )

                // longVersionCode exists from API 28 on. Older devices only expose the int
                // versionCode, which is widened here so that both compare against the Long
                // threshold.
                val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    hiAIPluginInfo.longVersionCode
                } else {
                    hiAIPluginInfo.versionCode.toLong()
                }

                WelderexLogApi.info(
                    TAG,
                    "isSupportHiAIPlugin() [com.huawei.hiai] versionCode=" + versionCode + "->1000000000L"
                )

                supportHiAIPlugin = versionCode >= HiAIPlugVersionCode
            } catch (e: PackageManager.NameNotFoundException) {
                supportHiAIPlugin = false
            }
        }
        WelderexLogApi.nLog(
            "$TAG->isSupportHiAIPlugin() [com.huawei.hiai] " +
                    "supportHiAIPlugin=" + supportHiAIPlugin
        )

        return supportHiAIPlugin
    }

    /**
     * Nulling the field after release makes the next onSpeechRecognizerStart create and prepare a
     * new recognizer.
     */
    internal fun onSpeechRecognizerRelease() {
        if (speechRecognizer == null) {
            WelderexLogApi.error(TAG, "onSpeechRecognizerRelease() speechRecognizer not init!")
        } else {

            speechRecognizer?.release()

            speechRecognizer = null
        }
    }

    /**
     * Returns silently, without notifying the listener, until the user has agreed to the protocol.
     * Without an activity it starts directly, with no permission check or pause hook. With an
     * activity, creation and start wait for the RECORD_AUDIO grant, and denial calls listener
     * onError(9) if a listener was given.
     */
    @Synchronized
    fun onSpeechRecognizerStart(
        activity: AppDispatcherActivity?,
        language: String,
        isRealTimeAsr: Boolean = false,
        listener: ResultCallback? = null,

    ) {
        if (!WelderexAppEnvApi.isAgreeWelderexProtocol()) {
            WelderexLogApi.wLog("$TAG->onSpeechRecognizerInit() failed with not agree welderex protocol")
            return
        }

        if (activity == null) {
            if (speechRecognizer == null) {
                WelderexLogApi.error(TAG, "onSpeechRecognizerStart() speechRecognizer not init!")
                // The HiAI engine is chosen only when all three conditions hold: the channel is
                // "zhy", the plugin check passes, and this property is true. Otherwise
                // DefaultSpeechRecognizer is used.
                val isMandarinApp by PropertyDelegate("0043", false)
                val applicationContext= AppBaseApplication.application
                val speechRecognizerNow: SpeechRecognizer =
                   if (WelderexAppEnvApi.channel == "zhy" &&
                       isSupportHiAIPlugin(applicationContext)
                       && isMandarinApp
                   ) {
                       HiAiSpeechRecognizer()
                   } else {
                       DefaultSpeechRecognizer()
                   }
                // If prepare fails, the field stays null and no close callback is added, so the
                // next start tries again. The listener is not told of the failure.
                if (!speechRecognizerNow.prepare(applicationContext)) {
                    return
                }
                speechRecognizer = speechRecognizerNow
                AppBaseApplication.application.addCloseCallback {
                    onSpeechRecognizerRelease()
                }
            }
                // The !! holds on this path because the field was either already set or just
                // assigned above.
                speechRecognizer!!.start(language, isRealTimeAsr, listener)
        } else {
            WelderexAppPermissionApi.doSomethingWithCheckPermissionInActivity(
                activity,
                Manifest.permission.RECORD_AUDIO, 1001,
                permissionGrantCallBack = {
                    if (speechRecognizer == null) {
                        WelderexLogApi.error(TAG, "onSpeechRecognizerStart() speechRecognizer not init!")
                        val isMandarinApp by PropertyDelegate("0043", false)
                        val applicationContext= AppBaseApplication.application
                        val speechRecognizerNow: SpeechRecognizer =
                            if (WelderexAppEnvApi.channel == "zhy" &&
                                isSupportHiAIPlugin(applicationContext)
                                && isMandarinApp
                            ) {
                                HiAiSpeechRecognizer()
                            } else {
                                DefaultSpeechRecognizer()
                            }
                        if (!speechRecognizerNow.prepare(applicationContext)) {
                            // Leaves only the permission lambda, so the pause hook and start are
                            // skipped.
                            return@doSomethingWithCheckPermissionInActivity
                        }
                        speechRecognizer = speechRecognizerNow
                        AppBaseApplication.application.addCloseCallback {
                            onSpeechRecognizerRelease()
                        }
                    }
                        activity.setPauseCallback {
                            onSpeechRecognizerCancle()
                        }
                        speechRecognizer!!.start(language, isRealTimeAsr, listener)
                }, permissionDeniedCallBack = {
                    // 9: 没有录音权限
                    listener?.onError(9)
                }
            )

        }

    }


    /**
     * Reads little-endian 16-bit samples two bytes at a time, so readSize counts bytes. Negative
     * samples are folded by 65535 minus the value. The peak is scaled by shr 7 and then divided by
     * 2.55. For example, bytes 0x00,0x40 give 16384, and 16384 shr 7 is 128, giving 128/2.55,
     * about 50.2. The largest peak, 32767, gives 255 and then 100.0. A null buffer or a readSize
     * of 0 or less gives 0.0.
     */
    fun calculateVolume(buffer: ByteArray?, readSize: Int): Double {
        var volume = 0
        if (buffer == null) return 0.0
        if (readSize > 0) {
            // 得到buff大小的pcm数据
            var i = 0
            while (i < readSize) {
                // 取低字节和高字节
                val v1 = buffer[i].toInt() and 0x0000FF
                val v2 = buffer[i + 1].toInt() and 0x0000FF
                // 取得最终值，掩码与运算后的值负责两位相加，小端排列
                var vl = v1 + (v2 shl 8)
                // For example, bytes 0xFF,0xFF (sample -1) give 65535, which folds to 0. Bytes
                // 0x00,0x80 (sample -32768) give 32768, which folds to 32767.
                if (vl >= 32768) {
                    vl = 65535 - vl
                }
                // 记录峰值
                if (vl > volume) {
                    volume = vl
                }
                i += 2
            }
        }
        // 峰值除以128再除以2.55，换算到0~100左右
        return (volume shr 7) / 2.55
    }

    /**
     * Uses the same peak and scale as the byte version, but each array element is one sample, so
     * readSize counts samples and the index steps by 1.
     */
    fun calculateVolume(buffer: ShortArray?, readSize: Int): Double {
        var volume = 0
        if (buffer == null) return 0.0
        if (readSize > 0) {
            // 得到buff大小的pcm数据
            var i = 0
            while (i < readSize) {
                // 取一个16位样本
                // 取得最终值，掩码与运算后得到无符号16位值
                var vl: Int = buffer[i].toInt() and 0xFFFF
                if (vl >= 32768) {
                    vl = 65535 - vl
                }
                // 记录峰值
                if (vl > volume) {
                    volume = vl
                }
                i += 1
            }
        }
        // 峰值除以128再除以2.55，换算到0~100左右
        return (volume shr 7) / 2.55
    }

}
