/*
 * Builds its whole view tree in code: a scrolling text area fills the space above a centred OK
 * button. Every way of closing ends in the dismiss listener installed by the constructor. That
 * listener routes through notifyClosed, whose flag limits the shared
 * M6_LoginManager.notifyListener to one onCancel per dialog instance, even when dismiss fires
 * again.
 */
package com.android.m6.guestlogin.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.m6.guestlogin.M6_LoginManager;

/**
 * The bootstrap notice shown before login. Closing it, by its button or by back, calls
 * M6_LoginManager.notifyListener.onCancel() once, which lets the login go on.
 */
public class NotifyDialog extends Dialog {
	private TextView txtvMessage;
	private String message;
	/**
	 * Set on the first close and never reset, so showing this same instance again will not notify
	 * a second time.
	 */
	private boolean notified = false;

	public NotifyDialog(Activity activity) {
		super(activity);
		// Hooking dismiss rather than the button also covers back, because a cancel ends in a
		// dismiss.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				notifyClosed();
			}
		});
	}

	public void setText(String message) {
		this.message = message;
		if (txtvMessage != null)
			txtvMessage.setText(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only outside touches are blocked; back still closes the dialog, because cancelable is
		// left at its default.
		setCanceledOnTouchOutside(false);

		// 16 dp converted to pixels, for example 32 px on a screen of density 2.0. It is used for
		// the padding and for the button's top margin.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getContext().getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		ScrollView scroll = new ScrollView(getContext());
		txtvMessage = new TextView(getContext());
		txtvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		if (message != null)
			txtvMessage.setText(message);
		scroll.addView(txtvMessage);
		// Zero height with weight 1 gives the scroll view all the height the button leaves free,
		// so long text scrolls instead of pushing the button off screen.
		root.addView(scroll, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		Button btnClose = new Button(getContext());
		btnClose.setText(android.R.string.ok);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
		buttonParams.topMargin = padding;
		root.addView(btnClose, buttonParams);

		setContentView(root);
	}

	private void notifyClosed() {
		if (notified)
			return;
		notified = true;
		// When no listener is set, closing only marks the dialog as notified.
		if (M6_LoginManager.notifyListener != null)
			M6_LoginManager.notifyListener.onCancel();
	}
}
