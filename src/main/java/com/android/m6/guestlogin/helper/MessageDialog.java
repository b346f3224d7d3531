/*
 * Shows one message and one button in a dialog built from the SDK's layout. The setters keep text,
 * label and listener in fields and also push them to the views once those exist. onCreate reads
 * the fields back, so values set before or after show both reach the screen. Whether back or an
 * outside touch closes the dialog is fixed at construction and applied in onCreate.
 */
package com.android.m6.guestlogin.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadeno.mb.sdk.R;

/**
 * Message with one button. The button's label and click handler are set by the caller; without a
 * handler the button only closes the dialog. Text, label and handler set before the dialog is
 * shown are applied once its views exist.
 */
public class MessageDialog extends Dialog {
	/**
	 * Read only in onCreate, so changing these after the dialog is first shown has no effect.
	 */
	private boolean isBackEnable;
	private boolean isTouchOutSide;
	private TextView txtvMessage;
	private Button btnOk;
	private String message;
	private String buttonMessage;
	/**
	 * When null, the button falls back to a handler that only dismisses.
	 */
	private View.OnClickListener okListener;

	/**
	 * Back closes this dialog; a touch outside does not.
	 */
	public MessageDialog(Context context) {
		this(context, true, false);
	}

	public MessageDialog(Context context, boolean isBack, boolean isOutSide) {
		super(context);
		isBackEnable = isBack;
		isTouchOutSide = isOutSide;
	}

	public void setText(int resId) {
		setText(getContext().getString(resId));
	}

	public void setText(String message) {
		this.message = message;
		// The views are null until onCreate runs; until then the field keeps the text for it.
		if (txtvMessage != null)
			txtvMessage.setText(message);
	}

	public void setButtonMessage(String label) {
		this.buttonMessage = label;
		if (btnOk != null)
			btnOk.setText(label);
	}

	public void onOKbtnClick(View.OnClickListener listener) {
		this.okListener = listener;
		// Passing null here restores the dismiss-only handler.
		if (btnOk != null)
			btnOk.setOnClickListener(clickHandler());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(isBackEnable);
		setCanceledOnTouchOutside(isTouchOutSide);

		setContentView(R.layout.mto_payment_message_dialog);
		txtvMessage = (TextView) findViewById(R.id.payment_message_textview);
		if (message != null)
			txtvMessage.setText(message);
		btnOk = (Button) findViewById(R.id.payment_ok_button);
		if (buttonMessage != null)
			btnOk.setText(buttonMessage);
		btnOk.setOnClickListener(clickHandler());
	}

	/**
	 * A caller's listener replaces the dismiss, so that listener must close the dialog itself if
	 * it should go away.
	 */
	private View.OnClickListener clickHandler() {
		if (okListener != null)
			return okListener;
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}
}
