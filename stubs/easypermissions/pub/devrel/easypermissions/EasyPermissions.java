/*
 * Stand-in for the EasyPermissions library with the two calls the app makes (the published one is
 * built on AndroidX, not the support library, and asks for a rationale): checks and asks for runtime
 * permissions through the platform.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class EasyPermissions {

	/** Whether every permission is granted. */
	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	/** Asks for the permissions; the answer reaches the activity's onRequestPermissionsResult. */
	public static void requestPermissions(Activity activity, int requestCode, String... perms) {
		// No rationale dialog first, unlike the library.
		ActivityCompat.requestPermissions(activity, perms, requestCode);
	}
}
