/*
 * Reports whether a running service has exactly the given fully qualified class name. The
 * constructor keeps no state, so each call passes its own context.
 */
package SYVOLIO;

import android.app.ActivityManager;
import android.content.Context;

public class HServiceManager {
	public HServiceManager(Context ctx) {
	}

	/**
	 * Matches running services by full class name.
	 */
	public boolean isMyServiceRunning(Context ctx, String serviceClassName) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so no match is cut off by a cap.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClassName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
