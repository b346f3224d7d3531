/*
 * Shows a form that takes an email address, checks it locally and posts a password-reset request
 * to the server URL from Constants.getURL. The constructor only picks the theme and stores the
 * context. The views are bound in onCreate, so checkEmail and the click handler depend on the
 * dialog having been shown once. Pressing Enter in the email field only validates, while the
 * register button validates and then sends the request. The network callback dismisses the
 * progress dialog, reports the outcome in a MessageDialog, and closes this form only when
 * returnCode is 1.
 */
package com.android.m6.guestlogin.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.ErrorCode;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.nH;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import java.util.Date;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgetPasswordUI extends Dialog implements View.OnClickListener {

	private EditText edEmail;
	private TextView txtvError;
	private Button btnRegister;
	private Button cancel;
	private Context mAct;
	private ProgressDialog progressDialog;
	private boolean isShowAsDialog = false;
	
	public ForgetPasswordUI(Context context, boolean isDialog) {
		// isDialog picks one of two themes, and the same flag is also kept in isShowAsDialog.
		super(context, isDialog ? R.style.App51LoginRegisterDialogTheme : R.style.App51LoginRegisterDialogFullTheme);
		this.mAct = context;
		isShowAsDialog = isDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mto_activity_forget_v2_dialog);

		edEmail = (EditText) findViewById(R.id.edtEM);
		int maxLength = 100;
		// Typing past 100 characters is blocked by the filter, so validation never sees a longer
		// address.
		edEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		txtvError = (TextView) findViewById(R.id.txtvError);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		cancel = (Button) findViewById(R.id.edtCancel);
		btnRegister.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		edEmail.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Enter validates, so one press checks once instead of on both
				// down and up. Returning false lets the EditText still handle the key itself.
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
					checkEmail();
				}
				return false;
			}
		});
	}

	private boolean checkEmail() {
		boolean valid = false;
		Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
		String email = edEmail.getText().toString();
		// An empty field and a malformed one get different messages, and a valid address clears
		// any earlier error text.
		if (email.length() == 0) {
			txtvError.setText(R.string.app51_register_email);
		} else if (!emailPattern.matcher(email).matches()) {
			txtvError.setText(R.string.app51_register_email_error);
		} else {
			txtvError.setText("");
			valid = true;
		}

		return valid;
	}

	/**
	 * The server text is matched by substring in the listed order, so a message with several keys
	 * shows the first match. errorCode is used only when no key matches. error must not be null,
	 * because contains is called on it first.
	 */
	public void showError(int errorCode, String error) {
		if (error.contains("USERNAME_EXISTED")) {
			txtvError.setText(R.string.app51_register_username_existed_error);
		} else if (error.contains("USERNAME_INVALID")) {
			txtvError.setText(R.string.app51_register_username_sinvalid_error);
		} else if (error.contains("INPUT_NOT_VALID")) {
			txtvError.setText(R.string.app51_register_pass_too_simple_error);
		} else if(errorCode == ErrorCode.NOT_CONNECTION) {
			txtvError.setText(R.string.app51_login_not_connection);
		} else {
			txtvError.setText(R.string.app51_register_uknown_error);
		}
	}

	@Override
	public void show() {
		super.show();
	}

	public void dissMiss() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnRegister) {
			doForgetPassword();
		} else if (id == R.id.edtCancel) {
			dismiss();
		}
	}

	private void doForgetPassword() {
		if (checkEmail()) {
			String email = edEmail.getText().toString();
			doForgetPassword(email);
		}
	}
	private void doForgetPassword(final String email) {
		// The spinner is kept in a field so that either callback can dismiss it.
		progressDialog = ProgressDialog.show(this.getContext(), "", Constants.LOADING);
		
		RequestParams params = new RequestParams();
		// This is milliseconds since the epoch, not seconds.
		String unixTime = Long.toString(new Date().getTime());
		params.put("timestamp", unixTime);
		params.put("email", email);
		params.put("do", "Forget.Password");
		// sig is computed by nH.a from the same timestamp and email strings sent above, in that
		// order, so both must go out unchanged.
		params.put("sig", nH.a(new String[] {unixTime,email}));
		M6_HTTPModel.doPost(Constants.getURL(mAct), params, new M6_HTTPListener() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				progressDialog.dismiss();
				
				String responseText = new String(response);
				try {
					JSONObject localJson = new JSONObject(responseText);
					// returnCode arrives as a string and is parsed. A missing key, a non-numeric
					// value or malformed JSON falls into the catch below and shows a generic
					// message.
					if (Integer.parseInt(localJson.getString("returnCode")) == 1) {
						MessageDialog msg = new MessageDialog(mAct);
						msg.setText(new StringBuilder("01 email v\u00e1\u00bb\u00aba g\u00e1\u00bb\u00adi \u00c4\u2018\u00e1\u00ba\u00bfn \u00c4\u2018\u00e1\u00bb\u2039a ch\u00e1\u00bb\u2030 ").append(email).append(". B\u00e1\u00ba\u00a1n vui l\u00c3\u00b2ng ki\u00e1\u00bb\u0192m tra l\u00e1\u00ba\u00a1i Email nh\u00c3\u00a9").toString());
						msg.show();
						// Only the success path closes the form, so after any other code it stays
						// open for another try.
						dismiss();
					} else {
						MessageDialog msg = new MessageDialog(mAct);
						msg.setText("Kh\u00c3\u00b4ng t\u00c3\u00acm th\u00e1\u00ba\u00a5y email b\u00e1\u00ba\u00a1n y\u00c3\u00aau c\u00e1\u00ba\u00a7u.");
						msg.show();
					}
				} catch (Exception e) {
					MessageDialog msg = new MessageDialog(mAct);
					msg.setText("L\u00e1\u00bb\u2014i d\u00e1\u00bb\u00af li\u00e1\u00bb\u2021u.");
					msg.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// Failures also dismiss the spinner first, so it never outlives the request.
				progressDialog.dismiss();
				MessageDialog msg = new MessageDialog(mAct);
				msg.setText("L\u00e1\u00bb\u2014i k\u00e1\u00ba\u00bft n\u00e1\u00bb\u2018i m\u00e1\u00ba\u00a1ng.");
				msg.show();			}
		});
	}
}
