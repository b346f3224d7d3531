package com.android.m6.guestlogin.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message with one button. The button's label and click handler are set by the caller; without a
 * handler the button only closes the dialog. Text, label and handler set before the dialog is
 * shown are applied once its views exist.
 */
public class MessageDialog extends Dialog {
	private boolean isBackEnable;
	private boolean isTouchOutSide;
	private TextView txtvMessage;
	private Button btnOk;
	private String message;
	private String buttonMessage;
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
		if (btnOk != null)
			btnOk.setOnClickListener(clickHandler());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(isBackEnable);
		setCanceledOnTouchOutside(isTouchOutSide);

		int padding = dp(16);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		txtvMessage = new TextView(getContext());
		txtvMessage.setGravity(Gravity.CENTER);
		txtvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		if (message != null)
			txtvMessage.setText(message);
		root.addView(txtvMessage, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		btnOk = new Button(getContext());
		btnOk.setText(buttonMessage != null ? buttonMessage : getContext().getString(android.R.string.ok));
		btnOk.setOnClickListener(clickHandler());
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
		buttonParams.topMargin = padding;
		root.addView(btnOk, buttonParams);

		setContentView(root);
	}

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

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics());
	}
}
