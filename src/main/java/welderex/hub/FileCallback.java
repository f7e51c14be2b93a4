/*
 * Declares a single callback that takes data, a file and Glide Options, and returns a boolean.
 */
package welderex.hub;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;

import java.io.File;

public interface FileCallback<T> {

	boolean process(@NonNull T data, @NonNull File file, @NonNull Options options);
}
