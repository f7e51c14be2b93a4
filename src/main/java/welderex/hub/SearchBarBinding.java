/*
 * Binds the search_bar layout to typed fields. inflate creates the view tree and bind looks up
 * each child by id, wrapping the nested footer and the optional included layout in their own
 * bindings. The root must be a LinearLayout, and a missing required child makes bind throw with
 * that id's resource name.
 */
package welderex.hub;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchBarBinding implements ViewBinding {
  /**
   * Returned by getRoot; the cast in bind requires the root view to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  /**
   * Null when the layout holds no included_layout view; every other child is required.
   */
  @Nullable
  public final ExtraFieldBinding includedLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final EditText inputText;

  @NonNull
  public final FooterBinding footerBinding;

  private SearchBarBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @Nullable ExtraFieldBinding includedLayout, @NonNull EditText inputText,
      @NonNull ImageView imageView, @NonNull FooterBinding footerBinding) {
    this.rootView = rootView;
    this.button = button;
    this.includedLayout = includedLayout;
    this.inputText = inputText;
    this.imageView = imageView;
    this.footerBinding = footerBinding;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so layout params still come from parent, then adds the root by
    // hand only when attachToParent is true.
    View root = inflater.inflate(R.layout.search_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // id is set before each lookup so that, on a break, it names the view that was missing.
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.included_layout;
      View includedLayout = ViewBindings.findChildViewById(rootView, id);
      ExtraFieldBinding includedLayout_binding;
      // Optional child: its absence gives a null binding instead of an exception.
      if (includedLayout != null) {
        includedLayout_binding = ExtraFieldBinding.bind(includedLayout);
      } else {
        includedLayout_binding = null;
      }

      id = R.id.input_text;
      EditText inputText = ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.footerBinding;
      View footerBinding = ViewBindings.findChildViewById(rootView, id);
      if (footerBinding == null) {
        break missingId;
      }
      // The footer view is wrapped by FooterBinding.bind before the result is built.
      FooterBinding footerBinding_binding = FooterBinding.bind(footerBinding);

      return new SearchBarBinding((LinearLayout) rootView, button, includedLayout_binding,
          inputText, imageView, footerBinding_binding);
    }
    // Reached only through a break; getResourceName turns the id into its full name, for example
    // one ending in id/input_text when inputText was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
