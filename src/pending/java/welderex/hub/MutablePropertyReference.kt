/*
 * Abstract base for mutable property references that joins PropertyReference with KMutableProperty
 * and only forwards constructor arguments.
 */
package welderex.hub

import kotlin.reflect.KMutableProperty

public abstract class MutablePropertyReference : kotlin.jvm.internal.PropertyReference, KMutableProperty {
    public constructor()

    @SinceKotlin("1.1")
    public constructor(receiver: Any?) : super(receiver)

    /**
     * Passes receiver, owner, name, signature and flags unchanged to PropertyReference.
     */
    @SinceKotlin("1.4")
    public constructor(receiver: Any?, owner: Class<*>?, name: String, signature: String, flags: Int) : super(
        receiver,
        owner,
        name,
        signature,
        flags
    )
}
