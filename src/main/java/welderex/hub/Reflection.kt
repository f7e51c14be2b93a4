/*
 * Routes Kotlin reflection requests to one ReflectionFactory, chosen when the object is
 * initialized. It uses the full kotlin-reflect implementation when that can be instantiated, and
 * otherwise the basic factory from the standard library. Every public method is a JvmStatic
 * one-line delegation, so Java callers can use them as static methods, and their behavior depends
 * entirely on which factory was picked.
 */
package welderex.hub

import java.util.Collections
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.ReflectionFactory
import kotlin.reflect.KClass
import kotlin.reflect.KDeclarationContainer
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty0
import kotlin.reflect.KProperty1
import kotlin.reflect.KType
import kotlin.reflect.jvm.internal.ReflectionFactoryImpl

public object Reflection {
    /**
     * Each of the four caught exceptions falls back to the plain ReflectionFactory. Any other
     * throwable propagates out of the object's initialization.
     */
    private val factory: ReflectionFactory = try {
        ReflectionFactoryImpl::class.java.newInstance() as ReflectionFactory
    } catch (e: ClassCastException) {
        ReflectionFactory()
    } catch (e: ClassNotFoundException) {
        ReflectionFactory()
    } catch (e: InstantiationException) {
        ReflectionFactory()
    } catch (e: IllegalAccessException) {
        ReflectionFactory()
    }

    private val emptyKClasses = arrayOf<KClass<*>>()

    @JvmStatic
    fun function(function: FunctionReference): KFunction<*> =
        factory.function(function)

    @JvmStatic
    public fun kotlinClass(jClass: Class<*>): KClass<*> =
        factory.getOrCreateKotlinClass(jClass)

    @SinceKotlin("1.4")
    @JvmStatic
    public fun kotlinPackage(jClass: Class<*>): KDeclarationContainer =
        factory.getOrCreateKotlinPackage(jClass, "")

    @JvmStatic
    public fun kotlinPackageNamed(jClass: Class<*>, name: String?): KDeclarationContainer =
        factory.getOrCreateKotlinPackage(jClass, name)

    @JvmStatic
    public fun mutableProperty0(property: MutablePropertyReference0): KMutableProperty0<*> =
        factory.mutableProperty0(property)

    @JvmStatic
    public fun mutableProperty1(property: MutablePropertyReference1): KMutableProperty1<*, *> =
        factory.mutableProperty1(property)

    @SinceKotlin("1.4")
    @JvmStatic
    public fun typeOf(jClass: Class<*>): KType =
        factory.typeOf(kotlinClass(jClass), Collections.emptyList(), false)

    @JvmStatic
    public fun property0(property: PropertyReference0): KProperty0<*> =
        factory.property0(property)

    @JvmStatic
    public fun property1(property: PropertyReference1): KProperty1<*, *> =
        factory.property1(property)

    @SinceKotlin("1.3")
    @JvmStatic
    public fun renderLambda(lambda: FunctionBase<*>): String =
        factory.renderLambdaToString(lambda)

    @SinceKotlin("1.1")
    @JvmStatic
    public fun renderLambdaClass(lambda: Lambda<*>): String =
        factory.renderLambdaToString(lambda)

}
