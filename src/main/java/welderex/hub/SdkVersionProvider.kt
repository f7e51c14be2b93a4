/*
 * Returns the fixed version 1.8.22, stored in a KotlinVersion value.
 */
package welderex.hub

import kotlin.KotlinVersion as SemanticVersion

private object SdkVersionProvider {

   @JvmStatic
   public fun getVersion(): SemanticVersion = SemanticVersion(1, 8, 22)
}
