package welderex.hub

import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.FutureTask
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Runs the rest of the chain on the given executor and waits for it.
 */
class SchedulerInterceptor(private val executor: Executor) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val task = FutureTask { chain.proceed(chain.request()) }
        executor.execute(task)
        try {
            return task.get()
        } catch (e: ExecutionException) {
            throw e.cause as? IOException ?: IOException(e.cause)
        }
    }
}
