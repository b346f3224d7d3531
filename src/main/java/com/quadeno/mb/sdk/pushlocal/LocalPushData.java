/*
 * Holds one local push entry; only the timer can change, so the same object carries first the
 * clock time that was sent and then the converted trigger time.
 */
package com.quadeno.mb.sdk.pushlocal;

/**
 * One local push item of the bootstrap: notification id, title, message and the time to show it
 * (as sent "HH:mm", then converted to epoch milliseconds by NotifyTimerConvert).
 */
public class LocalPushData {
	/**
	 * This id serves as the alarm's request code and as the notification id.
	 */
	private int id;
	private String title;
	private String message;
	private String timer;

	public LocalPushData(int id, String title, String message, String timer) {
		this.id = id;
		this.title = title;
		this.message = message;
		this.timer = timer;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}
}
