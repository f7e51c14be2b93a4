package welderex.hub;

import org.jetbrains.annotations.NotNull;

/**
 * Static entry points that return Lazy and pass the call on to LazyFlowHelper or FlowUtilsKtB.
 */
public final class FlowUtilsKt extends FlowUtilsKtB {
    
    @NotNull 
    public static Lazy asFlow(@NotNull Function0 initializer) {
        return LazyFlowHelper.asFlow(initializer);
    }

    @NotNull
    public static Lazy asFlowWithTransform(@NotNull LazyThreadSafetyMode mode, @NotNull Function0 initializer) {
        return LazyFlowHelper.asFlowWithTransform(mode, initializer);
    }

    @NotNull 
    public static Lazy toFlowOf(Object value) {
        // This hides the superclass's static method of the same name and calls it.
        return FlowUtilsKtB.toFlowOf(value);
    }

}
