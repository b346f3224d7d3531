/*
 * Plain holder for four strings (show, timestamp, link, index) and an int imgresource, each
 * readable and settable; the two constructors fill them at creation.
 */
package com.android.m6.guestlogin.model;

public class Item {
	private String show;

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	private String timestamp;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	private String link;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	private int imgresource;

	public int getImgresource() {
		return imgresource;
	}

	public void setImgresource(int imgresource) {
		this.imgresource = imgresource;
	}

	private String index;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	/**
	 * Leaves imgresource at Java's default of 0; only the five-argument constructor below sets it.
	 */
	public Item(String _show, String _timestamp, String _link, String _index) {
		this.show = _show;
		this.timestamp = _timestamp;
		this.link = _link;
		this.index = _index;
	}

	/**
	 * Same as the four-argument form, but also stores the given imgresource.
	 */
	public Item(String _show, String _timestamp, String _link, String _index,
			int _imageresource) {
		this.show = _show;
		this.timestamp = _timestamp;
		this.link = _link;
		this.index = _index;
		this.imgresource = _imageresource;
	}
}
