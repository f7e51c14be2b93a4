/*
 * Lazily supplies the simple class name of WebSocketConnector, used as its log tag.
 */
package welderex.hub

internal val ClassNameProvider: () -> String = { WebSocketConnector::class.java.simpleName }
