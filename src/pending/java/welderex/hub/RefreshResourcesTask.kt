/*
 * Wraps HubClient.refreshResources() as a no-argument function value.
 */
package welderex.hub

internal object RefreshResourcesTask : Function0<Unit> {
    override fun invoke() {
        HubClient.refreshResources()
    }
}
