/*
 * Returns HubClient's simple class name, nullable as KClass.simpleName is.
 */
package welderex.hub

internal object SimpleNameSupplier : Function0<String?> {
    override fun invoke(): String? {
        return HubClient::class.simpleName
    }
}
