/*
 * Single callback that passes nothing back about the page.
 */
package com.android.m6.guestlogin.listener;

/**
 * Closing of the promotion page.
 */
public interface M6_PromotionListener {
	public void onCancel();
}
