/*
 * Decodes an RPC response body, stored as bytes in this.b, into the type this.a. It parses the
 * body as JSON, and resultStatus 1000 means success: the "result" field is then returned as a
 * String, or parsed with JsonParser for any other type. Any other status throws RpcException with
 * that status and the "tips" text. Any other failure is wrapped as an RpcException with code 10
 * that carries the raw body.
 */
package com.alipay.android.phone.mrpc.core.a;

import com.alipay.android.phone.mrpc.core.RpcException;

import welderex.hub.JsonParser;

import java.lang.reflect.Type;

import org.json.JSONObject;

public final class d extends a
{
  public d(Type type, byte[] body)
  {
    super(type, body);
  }

  public final Object a()
  {
    try
    {
      // Decodes with the platform default charset.
      String text = new String(this.b);
      Thread.currentThread().getId();
      JSONObject json = new JSONObject(text);
      int status = json.getInt("resultStatus");
      if (status != 1000)
      {
        String msg = json.optString("tips");
        throw new RpcException(Integer.valueOf(status), msg);
      }
      else {
        Object result;
        if (this.a == String.class) {
          result = json.optString("result");
        } else {
          result = JsonParser.parse(json.optString("result"), this.a);
        }
        return result;
      }
    }
    catch (RpcException ex)
    {
      // Rethrown as-is so the status-based exception is not rewrapped with code 10 by the handler
      // below.
      throw ex;
    }
    catch (Exception ex)
    {
      throw new RpcException(Integer.valueOf(10), "response  =" + new String(this.b) + ":" + (ex == null ? "" : ex.getMessage()));
    }
  }
}
