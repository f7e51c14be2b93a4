/*
 * Adds to KType the backing reflection Type, which may be null.
 */
package welderex.hub

import java.lang.reflect.Type
import kotlin.SinceKotlin
import kotlin.reflect.KType

@SinceKotlin("1.4")
public interface JavaKType : KType {

    public val javaType: Type?
}
