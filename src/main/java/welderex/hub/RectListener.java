/*
 * Callback interface that receives the updated RectF whenever a rectangle changes.
 */
package welderex.hub;

import android.graphics.RectF;

public interface RectListener {
  void onRectChanged(RectF newRect);
}
