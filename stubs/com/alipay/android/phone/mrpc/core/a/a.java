// Stand-in for com.alipay.android.phone.mrpc.core.a.a of Alipay's mobile RPC SDK (not served): the base of
// a response parser, holding the target type and the response body.
package com.alipay.android.phone.mrpc.core.a;

import java.lang.reflect.Type;

public abstract class a {
    protected Type a;
    protected byte[] b;

    public a(Type type, byte[] body) {
        this.a = type;
        this.b = body;
    }
}
