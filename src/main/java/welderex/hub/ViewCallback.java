/*
 * Callback that receives an event ID, x and y coordinates and the view involved.
 */
package welderex.hub;

import android.view.View;

public interface ViewCallback {
	public void onViewEvent(int eventID, int x, int y, View view);
}
