/*
 * Static wrappers over a native library that is loaded once, when the class is first initialised.
 * setupEncoder passes the sample rates, channel count, bitrate and mode to initEncoder.
 * convertFile passes an input path and an output path to encodeFile and returns its int result
 * unchanged.
 */
package com.welderex.voice.tools;

import com.welderex.log.api.WelderexLogApi;

public class LameTool {

    private static final String TAG = "LameTool";
    static {
        String className=LameTool.class.getSimpleName();
        try {
            WelderexLogApi.INSTANCE.nLog("["+className +"][loadLibrary][dictcnaudio]");
            System.loadLibrary("dictcnaudio");
        } catch (Exception e) {
            WelderexLogApi.INSTANCE.exception(TAG,e);
        } catch (UnsatisfiedLinkError e) {
            WelderexLogApi.INSTANCE.exception(TAG,new Exception(e));
        }
    }

    public static int convertFile(String inFile, String outFile){
        return encodeFile(inFile, outFile);
    }

    /**
     * @param inSampleRate 输入文件的采样频率
     * @param inChannel  输入文件的通道数量
     * @param outSampleRate 输出文件的采样频率
     * @param outBitrate    输出文件的比特率
     * @param outMode       输出文件的模式
     */
    public static void setupEncoder(int inSampleRate, int inChannel, int outSampleRate, int outBitrate, int outMode){
        initEncoder(inSampleRate, inChannel,
                outSampleRate, outBitrate, outMode);
    }

    private static native int encodeFile(String srcPath, String desPath);

    private static native void initEncoder(int inSampleRate, int inChannel,
                                           int outSampleRate, int outBitrate, int outMode);

    private static native void destroyEncoder();
}
