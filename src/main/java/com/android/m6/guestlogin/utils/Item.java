/*
 * A plain holder with two constructors: one from values, and one that rebuilds the object from a
 * Parcel. writeToParcel and the Parcel constructor must write and read the five fields in the same
 * order. Android uses CREATOR to reach that constructor.
 */
package com.android.m6.guestlogin.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Zalo friend in the invite list: display name, avatar URL, user id, the "true"/"false"
 * using-app flag and whether the friend is selected. Parcelable so the list can travel in an
 * Intent.
 */
public class Item implements Parcelable {
	private String displayName;
	private String avatar;
	private String userId;
	private String usingApp;
	private boolean checked;

	public Item(String displayName, String avatar, String userId, String usingApp, boolean checked) {
		this.displayName = displayName;
		this.avatar = avatar;
		this.userId = userId;
		this.usingApp = usingApp;
		this.checked = checked;
	}

	protected Item(Parcel in) {
		displayName = in.readString();
		avatar = in.readString();
		userId = in.readString();
		usingApp = in.readString();
		// The boolean travels as one byte, 1 for true and 0 for false, and is read back by testing
		// for non-zero.
		checked = in.readByte() != 0;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public int describeContents() {
		// 0 because the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor field for field; swapping two strings would
		// quietly swap their values.
		dest.writeString(displayName);
		dest.writeString(avatar);
		dest.writeString(userId);
		dest.writeString(usingApp);
		dest.writeByte((byte) (checked ? 1 : 0));
	}

	public static final Creator<Item> CREATOR = new Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel in) {
			return new Item(in);
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
