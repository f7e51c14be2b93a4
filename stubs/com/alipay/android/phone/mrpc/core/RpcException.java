// Stand-in for com.alipay.android.phone.mrpc.core.RpcException of Alipay's mobile RPC SDK (not served):
// an unchecked error carrying the RPC result code.
package com.alipay.android.phone.mrpc.core;

public class RpcException extends RuntimeException {
    private final int code;

    public RpcException(Integer code, String message) {
        super(message);
        this.code = code;
    }

    public RpcException(Integer code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
