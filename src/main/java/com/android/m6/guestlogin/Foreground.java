/*
 * Keeps one shared set of resumed activities and reports foreground while that set is non-empty.
 * init creates the single instance on its first call and registers it with the Application; from
 * then on the lifecycle callbacks keep the set current. get only hands out that instance. Resume
 * adds an activity, pause and destroy remove it, and the other four callbacks do nothing.
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells whether the app is in the foreground: true while at least one of its activities is
 * resumed. It learns this from Application.ActivityLifecycleCallbacks, registered once by init.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
	/**
	 * Created by the first init and never replaced, so every caller works on the same set.
	 */
	private static Foreground instance;
	/**
	 * Holds activity references, not a count: a repeated resume of the same activity adds nothing,
	 * and one pause removes it.
	 */
	private final Set<Activity> resumed = new HashSet<Activity>();

	/**
	 * Starts tracking on the activity's application. The SDK calls this from the activity that is
	 * on screen, so that activity counts as resumed until it pauses. Later calls only add the
	 * activity again.
	 */
	public static synchronized Foreground init(Activity activity) {
		// Registering only when the instance is created keeps a single listener on the
		// Application, however often init runs.
		if (instance == null) {
			instance = new Foreground();
			activity.getApplication().registerActivityLifecycleCallbacks(instance);
		}
		// A finishing activity is not counted, so it cannot make the app look foreground while it
		// is going away.
		if (!activity.isFinishing())
			instance.resumed.add(activity);
		return instance;
	}

	/**
	 * Throws IllegalStateException when init has not run yet.
	 */
	public static synchronized Foreground get() {
		if (instance == null)
			throw new IllegalStateException("Foreground is not initialised: call Foreground.init first");
		return instance;
	}

	public boolean isForeground() {
		// Example: activity A pauses before activity B resumes, so between those two callbacks the
		// set is empty and this returns false.
		return !resumed.isEmpty();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		resumed.add(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		resumed.remove(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Destroy also removes, which drops the reference even if no pause was seen; removing an
		// activity that is not in the set does nothing.
		resumed.remove(activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
