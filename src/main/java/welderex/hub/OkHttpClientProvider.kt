/*
 * Supplies WelderexRequestClient.appOkHttpClient, read on first use, as the client
 * WebSocketConnector opens sockets with.
 */
package welderex.hub

import com.welderex.request.api.WelderexRequestClient

internal val OkHttpClientProvider = { WelderexRequestClient.appOkHttpClient }
