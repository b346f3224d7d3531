/*
 * Keeps one shared record of the package name, app label and version, filled in by setData and
 * read through the public fields.
 */
package vn.com.quadeno.eventbutton;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The static app info that the SDK keeps, read once from the game's activity when the SDK starts.
 */
public class Globals {
	private static Globals instance;

	public String packageName = "";
	public String appName = "";
	public String versionName = "";
	public int versionCode = 0;

	/**
	 * Synchronized so that two threads calling at the same moment still get the same instance.
	 */
	public static synchronized Globals getInstance() {
		if (instance == null)
			instance = new Globals();
		return instance;
	}

	public void setData(Activity act) {
		packageName = act.getPackageName();
		// The label is set before the package lookup, so if that lookup fails the label stays and
		// the version fields keep their earlier values, "" and 0 the first time.
		try {
			PackageManager pm = act.getPackageManager();
			ApplicationInfo ai = act.getApplicationInfo();
			appName = String.valueOf(pm.getApplicationLabel(ai));
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			// versionName can be null when the manifest sets none, so it becomes "".
			versionName = pi.versionName == null ? "" : pi.versionName;
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
