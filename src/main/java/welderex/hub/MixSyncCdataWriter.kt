/*
 * Fills cdata for a mixsync request with the app type id as a string and a nested cdata object.
 * The nested object holds learning-duration data from UserDataStore and training data from the
 * learning API, each keyed by the server tag that UserDataStore resolves.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppLearningApi
import com.welderex.framework.api.WelderexAppUiApi
import org.json.JSONObject

internal object MixSyncCdataWriter : Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        cdata.put("action", "mixsync")
        cdata.put("dtype", WelderexAppEnvApi.atypeId.toString())
        val toSync = JSONObject()
        // On wear devices the key becomes learningduration_ plus the device type; otherwise it
        // stays learningduration.
        val type = "learningduration" + if (WelderexAppUiApi.isWearDevice()) {
            "_" + WelderexAppUiApi.getDeviceType()
        } else {
            ""
        }
        val typeTag = UserDataStore.resolveServerTag(type)
        toSync.put(typeTag, UserDataStore.getData(typeTag))
        val trainTag = UserDataStore.resolveServerTag("training")
        toSync.put(trainTag, WelderexAppLearningApi.getLearningDataForSync(trainTag))
        cdata.put("cdata", toSync)
    }
}
