package welderex.hub;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

/**
 * Static entry points that return Lazy and pass the call on to Kotlin's LazyKt.
 */
public final class FlowUtilsKt {
    
    @NotNull 
    public static Lazy asFlow(@NotNull Function0 initializer) {
        return LazyKt.lazy(initializer);
    }

    @NotNull
    public static Lazy asFlowWithTransform(@NotNull LazyThreadSafetyMode mode, @NotNull Function0 initializer) {
        return LazyKt.lazy(mode, initializer);
    }

    @NotNull 
    public static Lazy toFlowOf(Object value) {
        return LazyKt.lazyOf(value);
    }

}
