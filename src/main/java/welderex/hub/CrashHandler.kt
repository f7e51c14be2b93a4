/*
 * Handles an uncaught exception by logging it, retrying with a second log call if that throws an
 * Exception, then closing the application from the finally block.
 */
package welderex.hub

import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi

class CrashHandler : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            WelderexLogApi.fLog(null, e)
        } catch (ex: Exception) {
            WelderexLogApi.exception(CrashHandler::class.java.simpleName, e)
        } finally {
            AppBaseApplication.application.closeApplication()
        }
    }
}
