// Stand-in for the JSON decoder of Alipay's mobile RPC SDK (not served), which the RPC response parser
// calls: decodes with Gson.
package welderex.hub;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class JsonParser {
    private JsonParser() {
    }

    public static Object parse(String json, Type type) {
        return new Gson().fromJson(json, type);
    }
}
