/*
 * Shows a sign-in form that checks an email and password locally and posts a Mappingv2.recoverData
 * request. On success it stores the returned user and session ids on the device and passes them to
 * the M6_RecoverListener. The forgot-password button opens a separate ForgetPasswordUI on the same
 * context. Views are bound in onCreate, so validation and clicks depend on the form having been
 * shown. Both network callbacks dismiss the progress dialog first, and the form closes only after
 * a returnCode of 1.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.nH;
import com.android.m6.guestlogin.utils.ShareReference;
import com.android.m6.guestlogin.utils.Utilities;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import java.util.Date;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginUI extends Dialog implements View.OnClickListener {

	private EditText edEmail;
	private EditText edtPassword;
	private TextView txtvError;
	private Button forgetPass;
	private Button btnRegister;
	private ImageButton ibtnClose;
	private Context mAct;
	private M6_RecoverListener listener;
	private ProgressDialog progressDialog;
	private boolean isShowAsDialog = false;
	
	public LoginUI(Context context, boolean isDialog, M6_RecoverListener listener) {
		super(context, isDialog ? R.style.App51LoginRegisterDialogTheme : R.style.App51LoginRegisterDialogFullTheme);
		mAct = context;
		this.listener = listener;
		isShowAsDialog = isDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mto_activity_login_v2_dialog);
		
		// Touches outside the window do not close the login form.
		setCanceledOnTouchOutside(false);
		
		forgetPass = (Button) findViewById(R.id.forgotPass);
		edtPassword = (EditText) findViewById(R.id.showPasswordAsPlainText);
		edEmail = (EditText) findViewById(R.id.edtEM);
		int maxLength = 100;
		edEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		txtvError = (TextView) findViewById(R.id.txtvError);
		ibtnClose = (ImageButton) findViewById(R.id.ibtnClose);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		ibtnClose.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		forgetPass.setOnClickListener(this);
		
		
		// Leaving the password field shows its error at once, before any submit.
		edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					checkPass();
				}
			}
		});
		edEmail.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_UP) {
				}
				return false;
			}
		});
		
	}

	private boolean checkPass() {
		boolean valid = false;
		String pass = edtPassword.getText().toString();
		if (pass.length() == 0) {
			txtvError.setText(R.string.mto_register_require_pass_error);
		} else {
			// Lengths from 6 to 32 are accepted. Lengths of 5 and 33 fail, while 6 and 32 pass.
			if (pass.length() < 6 || pass.length() > 32) {
				txtvError.setText(R.string.mto_register_pass_invalid_error);
			} else {
				txtvError.setText("");
				valid = true;
			}
		}
		return valid;
	}

	private boolean checkEmail() {
		boolean valid = false;
		// This uses the same address rule as the forgot-password form.
		Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
		String email = edEmail.getText().toString();
		if (email.length() == 0) {
			txtvError.setText(R.string.mto_register_email);
		} else if (!emailPattern.matcher(email).matches()) {
			txtvError.setText(R.string.mto_register_email_error);
		} else {
			txtvError.setText("");
			valid = true;
		}

		return valid;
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
		if (id == R.id.ibtnClose) {
			dismiss();
		} else if (id == R.id.btnRegister) {
			doLogin();
		} else if (id == R.id.forgotPass) {
			doForget();
		}
	}

	private void doForget() {
		ForgetPasswordUI forgetPass = new ForgetPasswordUI(mAct, true);
		forgetPass.show();
	
	}

	private void doLogin() {
		// The && short-circuits. If the email fails, checkPass does not run, so only the email
		// message shows. No request is sent until both checks pass.
		if (checkEmail() && checkPass()) {
			String password = edtPassword.getText().toString();
			String email = edEmail.getText().toString();
			doLogIn(email, password);
			}
		}
	
	private void doLogIn(final String email, final String password) {
		progressDialog = ProgressDialog.show(this.getContext(), "", Constants.LOADING);
		
		ShareReference.get(mAct, Constants.COUNTRY_LOGIN);
		RequestParams params = new RequestParams();
		// The timestamp is in milliseconds since the epoch.
		String unixTime = Long.toString(new Date().getTime());
		params.put("timestamp", unixTime);
		params.put("email", email);
		// Only the nH.d form of the password is sent. The sig covers that transformed value, not
		// the typed text, in the order timestamp, email, password.
		String pw = nH.d(password);
		params.put("password", pw);
		params.put("lang", Utilities.getcurrentLang());
		params.put("do", "Mappingv2.recoverData");
		params.put("sig", nH.a(new String[] {unixTime, email, pw}));
		M6_HTTPModel.doPost(Constants.getURL(mAct), params, new M6_HTTPListener() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				progressDialog.dismiss();
				String responseText = new String(response);
				try 
				{
					JSONObject localJson = new JSONObject(responseText);
					if (Integer.parseInt(localJson.getString("returnCode")) == 1) {
						String strData = localJson.getString("data");
						JSONObject data = new JSONObject(strData);
						// Only the part of userID before its first '-' goes to the listener, while
						// storage keeps the full userID joined to sessionID with '-'. For example,
						// userID 123-abc and sessionID s9 give the listener 123 and storage
						// 123-abc-s9 before the shift.
						String[] userIdParts = data.getString("userID").split("-");
						String storage = new StringBuilder(data.getString("userID")).append("-").append(data.getString("sessionID")).toString();
						// shift every character before writing it to storage
						char[] charArr = storage.toCharArray();
						for (int i = 0; i < charArr.length; i++) {
							// Each char code is raised by 100, so '1' (49) becomes 149 and '-'
							// (45) becomes 145. Reading the value back needs the same offset
							// subtracted.
							charArr[i] += 100;
						}
						// The listener gets the same values whether or not writeFile reports
						// success. After a false result the write is tried once more and its
						// result is ignored.
						if(ShareReference.writeFile(mAct, new String(charArr))) {
							listener.onResult(userIdParts[0], "", data.getString("mail"), data.getString("sessionID"));
						} else {
							ShareReference.writeFile(mAct, new String(charArr));
							listener.onResult(userIdParts[0], "", data.getString("mail"), data.getString("sessionID"));
						}
						dismiss();
					} else {
						MessageDialog msg = new MessageDialog(mAct);
						// A server rejection shows the server message with 9009, while a parse or
						// missing-field exception shows the exception message with 9000, so the
						// two codes tell the cases apart.
						msg.setText(mAct.getString(R.string.mto_login_failed, localJson.getString("message"), 9009));
						msg.show();
					}
				} catch (Exception e) {
					MessageDialog msg = new MessageDialog(mAct);
					msg.setText(mAct.getString(R.string.mto_login_failed, e.getMessage(), 9000));
					msg.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// The spinner is cleared before the network error is shown, and the form stays
				// open for another try.
				progressDialog.dismiss();
				MessageDialog msg = new MessageDialog(mAct);
				msg.setText(mAct.getString(R.string.mto_network_error));
				msg.show();			}
		});
	}
}
