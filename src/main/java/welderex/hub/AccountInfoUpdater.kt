/*
 * Turns optional profile fields into an update message inside the JSON object passed to invoke.
 * Each field that is neither null nor empty goes into a new inner object under its key. It is also
 * copied onto the AppAccountInfo, when one is given. The inner object is stored in the passed
 * object under "info", next to "action" set to "update". Fields left null or empty appear in
 * neither place.
 */
package welderex.hub

import com.welderex.framework.repo.db.pojo.AppAccountInfo
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

/**
 * Extends Lambda with arity 1 and implements the function type, so an instance can be passed
 * wherever a (JSONObject) -> Unit callback is expected.
 */
internal class AccountInfoUpdater(
    private val name: String?,
    private val info: AppAccountInfo?,
    private val nickname: String?,
    private val head: String?,
    private val gender: String?,
    private val birth: String?,
    private val grade: String?,
    private val province: String?,
    private val city: String?,
    private val district: String?,
    private val education: String?,
    private val school: String?
) : Lambda<Unit>(1), (JSONObject) -> Unit
{
    override fun invoke(cdata: JSONObject) {
        val obj = JSONObject()
        if (!name.isNullOrEmpty()) {
            obj.put("name", name)
            info?.name = name
        }
        if (!nickname.isNullOrEmpty()) {
            obj.put("nickname", nickname)
            info?.nickname = nickname
        }
        if (!head.isNullOrEmpty()) {
            obj.put("head", head)
            // The JSON key is head, but the field set on AppAccountInfo is iconUrl.
            info?.iconUrl = head
        }
        if (!gender.isNullOrEmpty()) {
            obj.put("gender", gender)
            info?.gender = gender
        }
        if (!birth.isNullOrEmpty()) {
            obj.put("birth", birth)
            info?.birth = birth
        }
        if (!grade.isNullOrEmpty()) {
            obj.put("grade", grade)
            info?.grade = grade
        }
        if (!province.isNullOrEmpty()) {
            obj.put("province", province)
            info?.province = province
        }
        if (!city.isNullOrEmpty()) {
            obj.put("city", city)
            info?.city = city
        }
        if (!district.isNullOrEmpty()) {
            obj.put("district", district)
            info?.district = district
        }
        if (!education.isNullOrEmpty()) {
            obj.put("education", education)
            info?.education = education
        }
        // school is skipped when null or empty, like the other fields.
        if (!school.isNullOrEmpty()) {
            obj.put("school", school)
            info?.school = school
        }
        cdata.put("info", obj)
        cdata.put("action", "update")
    }
}
