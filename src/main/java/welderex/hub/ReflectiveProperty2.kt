/*
 * A property reference with no receiver whose value is read by calling its getter reflectively
 * instead of through a generated get body.
 */
package welderex.hub

import kotlin.jvm.internal.CallableReference
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.PropertyReference0
import kotlin.reflect.KClass
import kotlin.reflect.KDeclarationContainer

/**
 * 通过 getter 取值的属性引用
 */
open class ReflectiveProperty2: PropertyReference0 {

    /**
     * The flags argument is 0 for a KClass owner and 1 for any other owner; an owner that is not a
     * ClassBasedDeclarationContainer makes the cast throw ClassCastException.
     */
    constructor(owner: KDeclarationContainer, name: String, signature: String) : super(CallableReference.NO_RECEIVER, (owner as ClassBasedDeclarationContainer).jClass, name, signature, if (owner is KClass<*>) 0 else 1)

    @SinceKotlin("1.4")
    constructor(owner: Class<*>, name: String, signature: String, flags: Int) : super(CallableReference.NO_RECEIVER, owner, name, signature, flags)

    @SinceKotlin("1.4")
    constructor(receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int) : super(receiver, owner, name, signature, flags)

    /**
     * With no receiver bound, the getter is called with no arguments.
     */
    override fun get(): Any? {
        return getter.call()
    }
}
