package com.aliyun.player.bean;

/** Stand-in for Aliyun's com.aliyun.player.bean.InfoBean (an info event: its code and value). */
public class InfoBean {
    private final int code;
    private final long extraValue;

    public InfoBean(int code, long extraValue) { this.code = code; this.extraValue = extraValue; }
    public int getCode() { return code; }
    public long getExtraValue() { return extraValue; }
}
