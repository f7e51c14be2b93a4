/*
 * Holds one lazily created HubClient whose release shuts down the shared request clients through
 * WelderexRequestClient.
 */
package welderex.hub

import com.welderex.request.api.WelderexRequestClient

class HubClient private constructor() {

    /** Stops the shared http clients. */
    fun release() = WelderexRequestClient.shutdownClients()

    companion object {
        val tag: String by lazy { HubClient::class.java.simpleName }

        private val client by lazy { HubClient() }

        fun getInstance() = client
    }
}
