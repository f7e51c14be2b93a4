package welderex.hub

import java.util.concurrent.TimeUnit

/**
 * Connection复用
 */
class ConnectionPoolHolder(val delegate: ConnectionPoolImpl){

    constructor(maxIdleConnections: Int, keepAliveDuration: Long, timeUnit: TimeUnit):this(ConnectionPoolImpl(ConnectionTaskRunner.INSTANCE,maxIdleConnections, keepAliveDuration, timeUnit))


 /**
  * Defaults to maxIdleConnections 5 and keepAliveDuration 5 minutes.
  */
 constructor() :this(5, 5, TimeUnit.MINUTES)


    fun evictAll() {
        delegate.evictAll()
    }
}
