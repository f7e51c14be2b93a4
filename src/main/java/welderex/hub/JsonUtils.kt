package welderex.hub

import org.json.JSONArray

class JsonUtils {
    companion object {
        fun isEmptyArray(array: JSONArray?): Boolean {
            return array == null || array.length() == 0
        }

        /**
         * Each element as optString gives it, so null elements become "null" and numbers their text.
         */
        fun toStringList(array: JSONArray): List<String> {
            return List(array.length()) { array.optString(it) }
        }
    }
}
