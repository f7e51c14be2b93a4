package welderex.hub

/**
 * Addresses of the app's web pages: bundled pages are served from https://localhost/ (see
 * JsBridge.handleWebRequest), the others from the about. host.
 */
object AppApi {

    private fun hostPage(domain: String, page: String): String {
        val env by PropertyDelegate("0009", "")
        return "${ApiUrls.buildBaseUrl("about.", env, null)}$domain/$page.html"
    }

    fun terminalH5(domain: String) = hostPage(domain, "terminal")

    fun aboutH5ByAssets(domain: String) = "https://localhost/html/about.html?atypeId=$domain"

    fun techerSchoolEC(domain: String) = hostPage(domain, "school_ec")

    fun PreSchoolTeacherH5Page(domain: String) = hostPage(domain, "preschool_teacher")
}
