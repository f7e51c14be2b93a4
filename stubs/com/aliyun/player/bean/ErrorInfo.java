package com.aliyun.player.bean;

/** Stand-in for Aliyun's com.aliyun.player.bean.ErrorInfo. */
public class ErrorInfo {
    private final int code;
    private final String msg;

    public ErrorInfo(int code, String msg) { this.code = code; this.msg = msg; }
    /**
     * Int here; the SDK returns an ErrorCode enum.
     */
    public int getCode() { return code; }
    public String getMsg() { return msg; }
    @Override public String toString() { return "ErrorInfo(" + code + ", " + msg + ")"; }
}
