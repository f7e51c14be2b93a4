package welderex.hub

/**
 * Addresses of the policy pages of an app type.
 */
object PromptRequest {
    @JvmStatic
    fun getPrivacyPolicyUrl(atypeId: String): String = policyUrl("privacy", atypeId)

    @JvmStatic
    fun getServicesAgreementUrl(atypeId: String): String = policyUrl("agreement", atypeId)

    private fun policyUrl(page: String, atypeId: String): String {
        val env by PropertyDelegate("0009", "")
        return ApiUrls.buildBaseUrl("about.", env, null) + "policy/$page.html?atype=$atypeId"
    }
}
