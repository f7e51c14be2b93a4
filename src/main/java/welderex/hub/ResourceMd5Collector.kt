/*
 * Puts under the given key a nested object mapping each name in the list to an md5. The md5 comes
 * from stored resource info, or else from the "<name>_md5" entry of the purchases dictionary.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppLexiconApi
import org.json.JSONObject

internal class ResourceMd5Collector(private val list: List<String>, private val key: String) :
    Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        cdata.put(key, JSONObject().apply {
            var md5: CharSequence?
            for (kname in list) {
                val info = ModuleStorage.getResourceInfo(kname, kname)
                md5 = if (info != null) {
                    info.resValueMd5
                } else {
                    // This fallback is used only when ModuleStorage has no resource info for the
                    // name.
                    WelderexAppLexiconApi.getADict(WelderexAppEnvApi.atypeName + ".purchases")
                        ?.searchByKeyForBuffer("${kname}_md5")?.run {
                            String(this)
                        }
                }
                // Each name always gets a key, and a null or empty md5 becomes "".
                put(kname, md5?.takeIf { it.isNotEmpty() } ?: "")
            }
        })
    }
}
