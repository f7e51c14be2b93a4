/*
 * Wraps an OkHttp RealConnectionPool so connections can be reused; the no-argument form keeps up
 * to 5 idle connections alive for 5 minutes.
 */
package welderex.hub

import java.util.concurrent.TimeUnit
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.RealConnectionPool

/**
 * Connection复用
 */
class ConnectionPoolHolder(val delegate: RealConnectionPool){

    constructor(maxIdleConnections: Int, keepAliveDuration: Long, timeUnit: TimeUnit):this(RealConnectionPool(TaskRunner.INSTANCE,maxIdleConnections, keepAliveDuration, timeUnit))


 constructor() :this(5, 5, TimeUnit.MINUTES)


    fun evictAll() {
        delegate.evictAll()
    }
}
