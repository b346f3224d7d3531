// Stand-in for the Facebook SDK's ShareContent: base of the content kinds a ShareDialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
}
