// Stand-in for com.alipay.android.phone.mrpc.core.a.b of Alipay's mobile RPC SDK (not served): the base of
// a request serializer, holding the operation type and the request data.
package com.alipay.android.phone.mrpc.core.a;

public abstract class b {
    protected String a;
    protected Object b;

    public b(String operationType, Object requestData) {
        this.a = operationType;
        this.b = requestData;
    }
}
