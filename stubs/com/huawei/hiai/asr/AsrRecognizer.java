// Stands for Huawei HiAI's com.huawei.hiai.asr.AsrRecognizer (vendor SDK, not served): the app only probes that the type loads.
package com.huawei.hiai.asr;

public class AsrRecognizer {
}
