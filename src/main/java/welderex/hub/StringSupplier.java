/*
 * Declares a single method that supplies text on demand, which may be null.
 */
package welderex.hub;

import androidx.annotation.Nullable;

public interface StringSupplier {
    @Nullable
    String getText();
}
