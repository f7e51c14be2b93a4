/*
 * Wraps a native ASR client library in a singleton: the library is loaded when the object is first
 * accessed, and each public method forwards to a private external function. Every wrapper except
 * getWaveHeaderBuffer runs inside synchronized on the same string constant, so these native calls
 * never overlap across threads. The Kotlin side keeps no engine state, so any ordering between
 * initAsrEngine, the codec calls and releaseAsrEngine is left to the native library and its
 * callers. getWaveHeaderBuffer is pure Kotlin and builds a 44-byte RIFF/WAVE PCM header.
 */
package com.welderex.tools

import com.welderex.log.api.WelderexLogApi

object WelderexAsrTool
{
    private val TAG: String by lazy { WelderexAsrTool::class.java.simpleName }

    // Runs once, on first access to the object; a load failure is only logged, so the object still
    // initializes and later external calls fail with UnsatisfiedLinkError.
    init
    {
        try
        {
            WelderexLogApi.nLog("["+TAG+"][loadLibrary][hdlib]")
            System.loadLibrary("hdlib")
        }
        catch (e: Throwable)
        {
            WelderexLogApi.exception(TAG, e)
        }
    }

    /**
     * 同步锁名称
     */
    private const val ASR_ACTIVATE_LOCK = "asr_activate_lock"

    /**
     * 初始化ASR引擎(native)
     */
    private external fun asrInitClient(atype: String, ver: String, cid: String, ts: String, salt: Int): Int

    /**
     * 加锁取得 asr webSocket ck
     */
    fun configWebSocketCk() = synchronized(ASR_ACTIVATE_LOCK) { initWebSocketCk() }
    //[private external] return: ck
    private external fun initWebSocketCk(): String?

    /**
     * 加锁对服务端数据进行解密
     *  @data: 服务端消息数据
     */
    fun decodeServerData(data: ByteArray?, ts: String): ByteArray?
    {
        synchronized(ASR_ACTIVATE_LOCK) {

            return if (data == null || data.isEmpty()) null
            else decodeServerData(data, data.size, ts)
        }
    }
    //[private external] return: 解密结果
    private external fun decodeServerData(sdata: ByteArray, dataLength: Int, ts: String): ByteArray?

    /**
     * 加锁对服务端WebSocket消息进行解码
     * @content: 服务端消息数据
     */
    fun decodeWebSocketMessage(content: ByteArray?): AppSocketMessageInfo?
    {
        synchronized(ASR_ACTIVATE_LOCK) {

            // Only null short-circuits here; unlike decodeServerData and encodeAudioData, an empty
            // array is still passed to native code.
            return if(content == null) null
            else decodeWebSocketData(content)
        }
    }
    //[private external] return: 解码后的消息
    private external fun decodeWebSocketData(content: ByteArray): AppSocketMessageInfo?

    /**
     * 加锁对音频PCM数据进行编码
     * @param asrmode:  ASR模式
     * @param datamode: 数据模式
     * @param pcmData:  PCM音频数据
     * @param ts:       时间戳
     * @param transcript: 文本
     * @param reference:  参考
     *
     * return: 编码后的数据，pcmData 为空时返回 null
     */
    fun encodeAudioData(asrmode: Int, datamode: Int, pcmData: ByteArray?,
                        ts: String, transcript: String?, reference: String?)
    = synchronized(ASR_ACTIVATE_LOCK) {
        // A null or empty PCM buffer returns null without a native call; transcript and reference
        // may be null and are forwarded as is.
        if(pcmData == null || pcmData.isEmpty()) null
        else encodeAudioData(asrmode, datamode, pcmData, pcmData.size, ts, transcript, reference)
    }
    // The public overload reaches this one because its call passes seven arguments, adding
    // dataLength and a non-null ByteArray.
    private external fun encodeAudioData(asrmode: Int, datamode: Int, pcmData: ByteArray,
                                dataLength: Int, ts: String, transcript: String?, reference: String?): ByteArray?

    /**
     * 加锁对WebSocket消息进行编码
     * @param content: 消息内容
     */
    fun encodeWebSocketMessage(content: ByteArray?): AppSocketMessageInfo?
    {
        synchronized(ASR_ACTIVATE_LOCK) {

            // As in decodeWebSocketMessage, only null is filtered.
            return if(content == null) null
            else encodeWebSocketData(content)
        }
    }
    //[private external] return: 编码后的消息
    private external fun encodeWebSocketData(content: ByteArray): AppSocketMessageInfo?

    /**
     * 加锁取得WebSocket消息票据并记录日志
     */
    fun getWebSocketMessageTicket()
    {
        synchronized(ASR_ACTIVATE_LOCK) {

            // The ticket is only logged; the method returns Unit, so callers cannot read it.
            val messageTicket = getWebSocketTicket()
            WelderexLogApi.nLog("WelderexAsrTool->getWebSocketTicket() messageTicket=$messageTicket")
        }
    }
    //[private external] return: ticket
    private external fun getWebSocketTicket(): String?

    /**
     * 释放ASR语音引擎
     */
    fun releaseAsrEngine()
    {
        synchronized(ASR_ACTIVATE_LOCK) {

            asrReleaseClient()
        }
    }
    //[private external] return: code
    private external fun asrReleaseClient(): Int

    /**
     * wave格式数据头(44字节)
     *  @totalAudioLen: pcm音频数据长度
     *  @longSampleRate: 采样率
     *  @channels: 声道数
     *  @byteRate: 每秒字节数
     */
    fun getWaveHeaderBuffer(totalAudioLen: Int,
                            longSampleRate: Long,
                            channels: Int,
                            byteRate: Long)
            : ByteArray
    {
        // Character codes for the RIFF and WAVE tags, widened to Long and narrowed back to Byte
        // when stored.
        val freq_0: Long
        val freq_1: Long
        val freq_2: Long
        val freq_3: Long
        val freq5: Long
        val freq6: Long
        val freq7: Long

        freq_0 = 'R'.code.toLong()
        freq_1 = 'I'.code.toLong()
        freq_2 = 'F'.code.toLong()
        freq_3 = 'F'.code.toLong()
        freq5 = 'W'.code.toLong()
        freq6 = 'A'.code.toLong()
        freq7 = 'V'.code.toLong()

        val bytes = ByteArray(44)

        bytes[0] = freq_0.toByte()
        bytes[1] = freq_1.toByte()
        bytes[2] = freq_2.toByte()
        bytes[3] = freq_3.toByte()

        // 4-7 音频数据长度 + 36，小端字节序
        bytes[4] = (totalAudioLen + 36 and 0xff).toByte()
        // The RIFF size counts everything after its own 8 bytes, that is, 36 more header bytes
        // plus the data. For example, totalAudioLen 32000 gives 32036 = 0x7D24, stored as 0x24,
        // 0x7D, 0, 0.
        bytes[5] = (totalAudioLen + 36 shr 8 and 0xff).toByte()
        bytes[6] = (totalAudioLen + 36 shr 16 and 0xff).toByte()
        bytes[7] = (totalAudioLen + 36 shr 24 and 0xff).toByte()

        // Bytes 8-15 hold the WAVE form tag followed by the fmt subchunk id, which ends in a
        // space.
        bytes[8] = freq5.toByte()
        bytes[9] = freq6.toByte()
        bytes[10] = freq7.toByte()
        bytes[11] = 'E'.code.toByte() // E表示
        bytes[12] = 'f'.code.toByte() // f表示
        bytes[13] = 'm'.code.toByte() // m表示
        bytes[14] = 't'.code.toByte() // t表示
        bytes[15] = ' '.code.toByte() // 空格
        //16-19 fmt 区块的大小
        bytes[16] = 16
        bytes[17] = 0
        bytes[18] = 0
        bytes[19] = 0
        // Bytes 20-21 hold audio format 1, uncompressed PCM. Bytes 22-23 hold the channel count,
        // and only its low byte is written, so counts above 255 are truncated.
        bytes[20] = 1
        bytes[21] = 0
        bytes[22] = channels.toByte()

        bytes[23] = 0

        // 24-27 采样率，小端字节序
        bytes[24] = (longSampleRate and 0xff).toByte()
        bytes[25] = (longSampleRate shr 8 and 0xff).toByte()
        bytes[26] = (longSampleRate shr 16 and 0xff).toByte()
        bytes[27] = (longSampleRate shr 24 and 0xff).toByte()

        // 28-31 每秒字节数
        bytes[28] = (byteRate and 0xff).toByte()
        bytes[29] = (byteRate shr 8 and 0xff).toByte()
        bytes[30] = (byteRate shr 16 and 0xff).toByte()
        bytes[31] = (byteRate shr 24 and 0xff).toByte()

        // Block align is byteRate / sample rate; bits per sample is block align × 8 / channels.
        val blockAlign = (byteRate / longSampleRate).toInt()
        val bitsPerSample = blockAlign * 8 / channels
        bytes[32] = (blockAlign and 0xff).toByte()
        bytes[33] = (blockAlign shr 8 and 0xff).toByte()
        bytes[34] = (bitsPerSample and 0xff).toByte()
        bytes[35] = (bitsPerSample shr 8 and 0xff).toByte()

        // Bytes 36-39 open the data subchunk, whose size in bytes 40-43 is the raw PCM length
        // alone.
        bytes[36] = 'd'.code.toByte() // 字节d
        bytes[37] = 'a'.code.toByte() // 字节a
        bytes[38] = 't'.code.toByte() // 字节t
        bytes[39] = 'a'.code.toByte() // 字节a

        // 40-43 音频数据长度
        bytes[40] = (totalAudioLen and 0xff).toByte()
        bytes[41] = (totalAudioLen shr 8 and 0xff).toByte()
        bytes[42] = (totalAudioLen shr 16 and 0xff).toByte()
        bytes[43] = (totalAudioLen shr 24 and 0xff).toByte()

        // The sizes are fixed in the header, so totalAudioLen must equal the number of PCM bytes
        // that follow it for readers to parse the file.
        return bytes
    }
    /**
     * 初始化ASR引擎，成功返回 true
     */
    fun initAsrEngine(atype: String, ver: String, cid: String, ts: String): Boolean
    {
        return synchronized(ASR_ACTIVATE_LOCK) {

            // The current Unix time in seconds, truncated to Int, is passed as salt; only native
            // code 0 yields true.
            asrInitClient(atype, ver, cid, ts, (System.currentTimeMillis() / 1000).toInt()) == 0
        }
    }
}
