/*
 * Callback type with a single abstract hook, run when an operation completes.
 */
package com.android.m6.guestlogin.listener;

public abstract class M6_ExplainationPermissionListener {

    public abstract void onComplete();
}
