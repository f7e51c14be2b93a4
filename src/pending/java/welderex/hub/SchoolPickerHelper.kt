/*
 * Provides static helpers for a profile form: a year list up to the server year, tab-separated
 * option lists looked up in a LexiconDict under p, p_, c_ and a_ keys, grade names from a string
 * array, an options picker with a custom header, and a school finder dialog. parseExtraUserData
 * builds three aligned nested lists for a linked picker and hands them to a callback on the
 * calling thread. createOptionsPicker wires its header buttons through a holder that receives the
 * picker only after build returns.
 */
package welderex.hub

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.welderex.account.ui.DialogSchoolFinder
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi

class SchoolPickerHelper {
    companion object {
        private val tag by lazy { SchoolPickerHelper::class.java.simpleName }

        fun getYearList(): List<String>? {
            // The server time is formatted as a four-digit year; if that fails to parse, the whole
            // result is null. For example, year 2024 gives "1950" to "2024", 75 entries, while a
            // year before 1950 gives an empty list.
            val endYear = WelderexAppEnvApi.getDateFormat(
                WelderexAppEnvApi.getServertime(),
                "yyyy"
            ).toIntOrNull()
            return if (endYear != null) {
                val list = ArrayList<String>()
                for (i in 1950..endYear) {
                    list.add(i.toString())
                }
                list
            } else {
                null
            }
        }


        // 学校 Start //

        fun getSchoolList(
            localADict: LexiconDict?,
            schoolCity: String?,
            schoolDistrict: String?
        ): List<String>? {
            if (localADict == null) {
                WelderexLogApi.eLog("getSchoolList failed localADict is null!")
                return null
            }
            // Only the case where both parts are missing is rejected. A null part becomes empty in
            // the key, so city "X" with no district looks up "a_X_".
            if (schoolCity.isNullOrEmpty() && schoolDistrict.isNullOrEmpty()) {
                WelderexLogApi.eLog("getSchoolList failed schoolCity=$schoolCity and schoolDistrict=$schoolDistrict is null!")
                return null
            }
            // The result is null when the key has no entry; otherwise it is the entry split on
            // tabs.
            return localADict.searchByKey2("a_${schoolCity ?: ""}_${schoolDistrict ?: ""}")?.split("\t")
        }
        // 学校 End //

        // 年级 Start //

        fun getGradeName(gradeIndex: String?): String? {
            if (gradeIndex.isNullOrEmpty()) {
                return null
            }
            // Non-numeric input yields null. An index at or past the end clamps to the last grade,
            // so with three grades "7" returns grades[2].
            return gradeIndex.toIntOrNull()?.run {
                val grades =
                    AppBaseApplication.application.resources.getStringArray(R.array.array_account_module_grade)
                if (this >= grades.size) {
                    grades[grades.size - 1]
                } else {
                    grades[gradeIndex.toInt()]
                }
            }
        }
        // 年级 End //

        fun parseExtraUserData(
            localADict: LexiconDict?,
            callback: ((List<String>?, List<List<String>>, List<List<List<String>>>) -> Unit)?
        ) {
            if (localADict == null) {
                WelderexLogApi.eLog("parserExtraUserData failed localADict is null!")
                return
            }
            val pList = ArrayList<List<String>>()
            val cList = ArrayList<List<List<String>>>()
            // Top-level names come from key p; if it has no entry, the callback receives null with
            // two empty lists.
            val pCityList = localADict.searchByKey2("p")?.split("\t")
            pCityList?.let { pCityLs ->
                for (pCityName in pCityLs) {
                    val pCityCityList = localADict.searchByKey2("p_$pCityName")?.split("\t")
                    // Names whose p_ lookup finds nothing get a placeholder, so pList and cList
                    // stay the same length as the top-level list.
                    pCityCityList?.let { pCityCityLs ->
                        pList.add(pCityCityLs)
                        // cList[i][j] holds the c_ entries for pList[i][j], so the three lists
                        // index in step.
                        val cfList = ArrayList<List<String>>()
                        for (pCityCityName in pCityCityLs) {
                            val ac = localADict.searchByKey2("c_$pCityCityName")?.split("\t")
                            if (ac != null) {
                                cfList.add(ac)
                            } else {
                                // A single empty string keeps the slot when the c_ lookup finds
                                // nothing.
                                cfList.add(listOf(""))
                            }
                        }
                        cList.add(cfList)
                    } ?: run {
                        pList.add(listOf(""))
                        cList.add(listOf(listOf("")))
                    }
                }
            }
            callback?.invoke(pCityList, pList, cList)
        }

        // Holds the picker so the layout's click listeners can reach it once it is built
        private class PickerHolder<T>(var value: T? = null)

        /**
         * The left text cancels, the right text confirms, and the description shows the title.
         */
        private fun bindPickerView(title: String, options: PickerHolder<OptionsPicker<Any>>, view: View) {
            view.findViewById<TextView>(R.id.left_tv).setOnClickListener { onCancelClick(options, it) }
            view.findViewById<TextView>(R.id.right_tv).setOnClickListener { onConfirmClick(options, it) }
            view.findViewById<TextView>(R.id.description_tv).text = title
        }

        /**
         * returnData runs before dismiss; both are skipped if the holder is still empty.
         */
        private fun onConfirmClick(options: PickerHolder<OptionsPicker<Any>>, view: View) {
            options.value?.returnData()
            options.value?.dismiss()
        }

        private fun onCancelClick(options: PickerHolder<OptionsPicker<Any>>, view: View) {
            options.value?.dismiss()
        }

        fun createOptionsPicker(
            context: Context?,
            title: String,
            onOptionsSelectListener: ViewCallback?
        ): OptionsPicker<Any>? {
            // The layout callback gets the holder rather than the picker, because the picker
            // exists only after build. Clicks before the assignment below do nothing.
            val pickerHolder = PickerHolder<OptionsPicker<Any>>()
            val picker = PickerBuilder(context, onOptionsSelectListener)
                .setLayoutRes(R.layout.layout_option_picker) {
                    bindPickerView(title, pickerHolder, it)
                }
                .setGravity(Gravity.CENTER)
                .setLineSpacing(2.5F)
                .setOutsideCancelable(false)
                .setCancelable(true)
                .build<Any>()
            pickerHolder.value = picker
            return picker
        }

        /**
         * Returns null without showing anything when activity is null; otherwise it shows the
         * dialog, tagged with its class's simple name, and returns it.
         */
        fun showSchoolFinder(activity: FragmentActivity?, schoolCity: String?, schoolDistrict: String?): DialogSchoolFinder? {
            return activity?.run {
                DialogSchoolFinder.newInstance(schoolCity, schoolDistrict).apply {
                    show(supportFragmentManager, DialogSchoolFinder::class.java.simpleName)
                }
            }
        }
    }
}
