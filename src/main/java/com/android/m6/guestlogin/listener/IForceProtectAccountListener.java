package com.android.m6.guestlogin.listener;

/**
 * Held by the force-protect screen; no caller invokes a method on it.
 */
public interface IForceProtectAccountListener {
}
