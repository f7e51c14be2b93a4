/*
 * Supplies the controller's simple class name as its lazily created log tag.
 */
package welderex.hub

internal object LogTagSupplier : () -> String {
   override fun invoke(): String = AliyunVodController::class.java.simpleName
}
