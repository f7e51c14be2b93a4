/*
 * Adds a Type extension returning its raw Class via Moshi's Types.getRawType.
 */
package welderex.hub

import com.squareup.moshi.Types
import java.lang.reflect.Type

fun Type.rawType(): Class<*> = Types.getRawType(this)
