/*
 * Key made of two required classes and an optional third, with equals and hashCode built from all
 * three. The no-argument constructor plus setClasses lets one instance be refilled and reused for
 * lookups.
 */
package welderex.hub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Util;

public class MultiClassKey {
    private Class<?> first;
    private Class<?> second;
    private Class<?> third;

    /**
     * Empty constructor for re-using temporary keys.
     */
    public MultiClassKey() {
        // Default constructor.
    }

    public void setClasses(@NonNull Class<?> first, @NonNull Class<?> second, @Nullable Class<?> third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MultiClassKey that = (MultiClassKey) o;

        // first and second must already be set; a null here throws NullPointerException.
        if (!first.equals(that.first)) {
            return false;
        }
        if (!second.equals(that.second)) {
            return false;
        }
        // The third class may be null on both sides and still match.
        return Util.bothNullOrEqual(third, that.third);

    }

    @Override
    public int hashCode() {
        int result = first.hashCode();
        result = 31 * result + second.hashCode();
        // A null third adds 0, so the hash becomes 31 * (31 * first.hashCode() +
        // second.hashCode()).
        result = 31 * result + (third != null ? third.hashCode() : 0);
        return result;
    }

    public MultiClassKey(@NonNull Class<?> first, @NonNull Class<?> second, @Nullable Class<?> third) {
        setClasses(first, second, third);
    }

    @Override
    public String toString() {
        // The third class is left out of the text, so keys that differ only in it print the same.
        return "MultiClassKey{" +
                "first=" + first +
                ", second=" + second +
                '}';
    }
}
