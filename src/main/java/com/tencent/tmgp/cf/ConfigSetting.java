/*
 * Keeps a static reference to the activity that configuration calls work on, and logs which
 * activity class was set.
 */
package com.tencent.tmgp.cf;

import android.app.Activity;
import android.util.Log;

/**
 * Holds the activity that the engine's configuration calls work on. AFMainActivity sets it first
 * thing in onCreate, before the native libraries read any setting.
 */
public class ConfigSetting
{
	private static String TAG = "ConfigSetting";
	/**
	 * Being static, it lasts for the whole process and is replaced on each InitActivity call.
	 */
	private static Activity sActivity = null;

	public static void InitActivity(Activity activity)
	{
		sActivity = activity;
		Log.i(TAG, "InitActivity: " + (activity != null ? activity.getClass().getName() : "null"));
	}
}
