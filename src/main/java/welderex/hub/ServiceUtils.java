package welderex.hub;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {

	/** Whether a service of the given class name is running in this app. */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}
}
