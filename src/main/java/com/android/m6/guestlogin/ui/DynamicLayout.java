/*
 * A RelativeLayout that caps its own width at a fraction of the screen width before the normal
 * RelativeLayout measurement. On each measure pass the fraction is chosen from the isTablet
 * boolean resource and from whether the offered width is smaller than the offered height. The
 * width spec is narrowed only when that cap is below the offered size; otherwise the parent's spec
 * is used as it came.
 */
package com.android.m6.guestlogin.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quadeno.mb.sdk.R;

/* Usage
 * 
 * Use this layout in xml to scale the layout down
 * to be suitable with the screen width size 
 **/
public class DynamicLayout extends RelativeLayout {
	/**
	 * Width spec passed to super.onMeasure: the parent's spec, replaced by the computed cap when the
	 * cap is narrower than the offered width.
	 */
	int w;
	/**
	 * Set only by the one-argument constructor, which casts the context to Activity; the
	 * XML-inflation constructor leaves it null.
	 */
	Activity act = null;

	public DynamicLayout(Context context) {
		super(context);
		act = (Activity) context;
	}

	public DynamicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Holds the cap computed by the latest onMeasure call.
	 */
	int mBoundedWidth = 900;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@SuppressWarnings("deprecation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int maxWidth;
		w = widthMeasureSpec;

		// Tablets use 40% of the display width in either orientation, e.g. widthPixels 1600 gives
		// a cap of 640.
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) {

			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int width;
			int height;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				width = size.x;
				height = size.y;
			} else {
				width = display.getWidth(); // Deprecated
				height = display.getHeight(); // Deprecated
			}
			if (MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec
					.getSize(heightMeasureSpec)) {
				// if Is Portrait
				mBoundedWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.40f);
			} else {
				// Is Landscape
				mBoundedWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.40f);
			}
			maxWidth = mBoundedWidth;

			// Only narrows: if the parent offers 600 px against a cap of 640, the spec passes
			// through unchanged. The original mode is kept, so an EXACTLY spec stays exact at the
			// smaller size.
			if (maxWidth < MeasureSpec.getSize(widthMeasureSpec)) {
				int measureMode = MeasureSpec.getMode(widthMeasureSpec);
				w = MeasureSpec.makeMeasureSpec(maxWidth, measureMode);
			}
		} else {
			// On a phone, a spec narrower than it is tall gets 87% of the display width, otherwise
			// 55%: widthPixels 1080 gives 939 (from 939.6), and widthPixels 1920 gives 1056.
			if (MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec
					.getSize(heightMeasureSpec)) {
			
				if (MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec
						.getSize(heightMeasureSpec)) {
					// if Is Portrait
					mBoundedWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.87f);
				} else {
					// Is Landscape
					mBoundedWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.87f);
				}
				if (mBoundedWidth < MeasureSpec.getSize(widthMeasureSpec)) {
					int measureMode = MeasureSpec.getMode(widthMeasureSpec);
					w = MeasureSpec.makeMeasureSpec(mBoundedWidth, measureMode);
				}
			} else {
				if (MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec
						.getSize(heightMeasureSpec)) {
					// if Is Portrait
					mBoundedWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.55f);
				} else {
					// Is Landscape
					mBoundedWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.55f);
				}
				maxWidth = mBoundedWidth;

				if (maxWidth < MeasureSpec.getSize(widthMeasureSpec)) {
					int measureMode = MeasureSpec.getMode(widthMeasureSpec);
					w = MeasureSpec.makeMeasureSpec(maxWidth, measureMode);
				}
			}
		}

		// The height spec is passed on unchanged; only the width may differ from what the parent
		// offered.
		super.onMeasure(w, heightMeasureSpec);
	}
}
