// Stand-in for the JSON encoder of Alipay's mobile RPC SDK (not served), which the RPC request serializer
// calls: encodes with Gson.
package welderex.hub;

import com.google.gson.Gson;

public final class JsonSerializer {
    private JsonSerializer() {
    }

    public static String toJson(Object value) {
        return new Gson().toJson(value);
    }
}
