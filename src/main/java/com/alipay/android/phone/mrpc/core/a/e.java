/*
 * Builds an RPC request as a UTF-8 URL-encoded form body. The fields are extParam (JSON of d, only
 * when set), operationType, id and requestData. Call a(Object) before a() for extParam to be
 * included. Serialization failures become an RpcException with code 9.
 */
package com.alipay.android.phone.mrpc.core.a;

import com.alipay.android.phone.mrpc.core.RpcException;

import welderex.hub.JsonSerializer;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class e extends b
{
  public Object d;
  public int c;

  public e(int c, String operationType, Object requestData)
  {
    super(operationType, requestData);
    this.c = c;
  }

  public final void a(Object d)
  {
    this.d = d;
  }

  public final byte[] a()
  {
    try
    {
      ArrayList params = new ArrayList();
      // When d is null, the extParam field is left out entirely rather than sent empty.
      if (this.d != null)
      {
        params.add(new BasicNameValuePair("extParam", JsonSerializer.toJson(this.d)));
      }
      params.add(new BasicNameValuePair("operationType", this.a));
      params.add(new BasicNameValuePair("id", this.c + ""));
      Objects.toString(this.b);
      Object requestData = this.b;
      // A null request is sent as the empty JSON array "[]" instead of being serialized.
      if (requestData == null) requestData = "[]";
      else requestData = JsonSerializer.toJson(requestData);
      params.add(new BasicNameValuePair("requestData", (String)requestData));
      return URLEncodedUtils.format(params, "utf-8").getBytes();
    }
    catch (Exception ex)
    {
      // Code 9 marks a request-building failure; the message includes the request object and the
      // cause's message.
      throw new RpcException(Integer.valueOf(9), "request  =" + this.b + ":" + (ex == null ? "" : ex.getMessage()), ex);
    }
  }
}
