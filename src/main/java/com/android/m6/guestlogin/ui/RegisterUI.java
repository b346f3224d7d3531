/*
 * Runs the registration dialog that links a stored guest account to an email and password.
 * onCreate binds the views and attaches live checks. The register button runs doRegister, which
 * only after the email, password and confirmation checks pass calls doMapping. doMapping reads and
 * decodes the saved guest record, posts it with the new credentials, and reports the outcome to
 * the M6_MappingListener. Every check writes into the one txtvError view, so the message shown
 * comes from the last check that failed.
 */
package com.android.m6.guestlogin.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.nH;
import com.android.m6.guestlogin.utils.ShareReference;
import com.android.m6.guestlogin.utils.Utilities;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterUI extends Dialog implements android.view.View.OnClickListener {
	private TextView txtvError;
	private EditText edtPassword, edEmail,edtPasswordConfirm;
	private ImageButton ibtnClose;
	private Button btnRegister;
	/**
	 * Context given to the constructor; doMapping uses it for file access, the request URL and
	 * every dialog it opens.
	 */
	private Context mAct;
	private M6_MappingListener listener;
	/**
	 * Stays "" unless setmUserID is called; its only use is as the first argument of
	 * listener.onCancel.
	 */
	private String mUserID;
	private String mSessionID;
	private boolean isShowAsDialog=false;
	/**
	 * When true, the close button dismisses the dialog; when false, it only calls
	 * listener.onCancel.
	 */
	private boolean isLoginForm = false;
	/**
	 * Created fresh on each doMapping request and dismissed by both HTTP callbacks.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Passwords rejected as too simple. checkPass tests them with containsKey, so the Boolean
	 * values are never read and the match is exact and case-sensitive; that is why "123abc" and
	 * "123ABC" are both listed. Putting a key a second time only overwrites it, so a repeated
	 * entry adds nothing.
	 */
	private static HashMap<String, Boolean> simplePassList = new HashMap<String, Boolean>();
	static {
		simplePassList.put("password", true);
		simplePassList.put("123456", true);		
		simplePassList.put("12345678", true);
		simplePassList.put("123456789", true);
		simplePassList.put("654321", true);
		simplePassList.put("7654321", true);
		simplePassList.put("765432", true);
		simplePassList.put("87654321", true);
		simplePassList.put("8765432", true);
		simplePassList.put("876543", true);
		simplePassList.put("987654321", true);
		simplePassList.put("98765432", true);
		simplePassList.put("9876543", true);
		simplePassList.put("987654", true);
		simplePassList.put("qwerty", true);
		simplePassList.put("dragon", true);
		simplePassList.put("baseball", true);
		simplePassList.put("football", true);
		simplePassList.put("letmein", true);
		simplePassList.put("monkey", true);
		simplePassList.put("696969", true);
		simplePassList.put("abc123", true);
		simplePassList.put("mustang", true);
		simplePassList.put("shadow", true);
		simplePassList.put("master", true);

		simplePassList.put("hunter", true);
		simplePassList.put("trustno1", true);
		simplePassList.put("ranger", true);
		simplePassList.put("buster", true);
		simplePassList.put("tigger", true);
		simplePassList.put("soccer", true);
		simplePassList.put("batman", true);

		simplePassList.put("killer", true);
		simplePassList.put("hockey", true);
		simplePassList.put("sunshine", true);
		simplePassList.put("pepper", true);
		simplePassList.put("daniel", true);
		simplePassList.put("access", true);
		simplePassList.put("joshua", true);

		simplePassList.put("maggie", true);
		simplePassList.put("starwars", true);
		simplePassList.put("silver", true);
		simplePassList.put("william", true);
		simplePassList.put("dallas", true);
		simplePassList.put("yankees", true);
		simplePassList.put("ashley", true);

		simplePassList.put("hello", true);
		simplePassList.put("amanda", true);
		simplePassList.put("orange", true);
		simplePassList.put("biteme", true);

		simplePassList.put("freedom", true);
		simplePassList.put("computer", true);
		simplePassList.put("thunder", true);
		simplePassList.put("nicole", true);
		simplePassList.put("ginger", true);
		simplePassList.put("heather", true);
		simplePassList.put("hammer", true);

		simplePassList.put("summer", true);
		simplePassList.put("corvette", true);
		simplePassList.put("taylor", true);
		simplePassList.put("fucker", true);
		simplePassList.put("austin", true);
		simplePassList.put("merlin", true);
		simplePassList.put("matthew", true);

		simplePassList.put("golfer", true);
		simplePassList.put("cheese", true);
		simplePassList.put("princess", true);
		simplePassList.put("martin", true);
		simplePassList.put("chelsea", true);
		simplePassList.put("patrick", true);
		simplePassList.put("richard", true);

		simplePassList.put("diamond", true);
		simplePassList.put("yellow", true);
		simplePassList.put("bigdog", true);
		simplePassList.put("secret", true);
		simplePassList.put("asdfgh", true);
		simplePassList.put("sparky", true);
		simplePassList.put("cowboy", true);

		simplePassList.put("camaro", true);
		simplePassList.put("anthony", true);
		simplePassList.put("matrix", true);
		simplePassList.put("falcon", true);
		simplePassList.put("iloveyou", true);
		simplePassList.put("bailey", true);

		simplePassList.put("guitar", true);
		simplePassList.put("jackson", true);
		simplePassList.put("purple", true);
		simplePassList.put("scooter", true);
		simplePassList.put("phoenix", true);
		simplePassList.put("aaaaaa", true);
		simplePassList.put("aaaaaaa", true);

		simplePassList.put("aaaaaaaa", true);
		simplePassList.put("morgan", true);
		simplePassList.put("tigers", true);
		simplePassList.put("porsche", true);
		simplePassList.put("mickey", true);
		simplePassList.put("maverick", true);
		simplePassList.put("cookie", true);

		simplePassList.put("nascar", true);
		simplePassList.put("peanut", true);
		simplePassList.put("justin", true);
		simplePassList.put("samantha", true);
		simplePassList.put("panties", true);
		simplePassList.put("steelers", true);
		simplePassList.put("joseph", true);

		simplePassList.put("snoopy", true);
		simplePassList.put("boomer", true);
		simplePassList.put("whatever", true);
		simplePassList.put("iceman", true);
		simplePassList.put("smokey", true);
		simplePassList.put("gateway", true);
		simplePassList.put("dakota", true);

		simplePassList.put("cowboys", true);
		simplePassList.put("eagles", true);
		simplePassList.put("chicken", true);
		simplePassList.put("zxcvbn", true);
		simplePassList.put("please", true);
		simplePassList.put("andrea", true);
		simplePassList.put("ferrari", true);

		simplePassList.put("knight", true);
		simplePassList.put("hardcore", true);
		simplePassList.put("melissa", true);
		simplePassList.put("compaq", true);
		simplePassList.put("coffee", true);
		simplePassList.put("booboo", true);
		simplePassList.put("johnny", true);

		simplePassList.put("bulldog", true);
		simplePassList.put("xxxxxx", true);
		
		simplePassList.put("987654", true);
		simplePassList.put("000000", true);
		simplePassList.put("111111", true);
		simplePassList.put("222222", true);
		simplePassList.put("333333", true);
		simplePassList.put("444444", true);
		simplePassList.put("555555", true);
		simplePassList.put("666666", true);
		simplePassList.put("777777", true);
		simplePassList.put("888888", true);
		simplePassList.put("999999", true);
		simplePassList.put("0000000", true);
		simplePassList.put("1111111", true);
		simplePassList.put("2222222", true);
		simplePassList.put("3333333", true);
		simplePassList.put("4444444", true);
		simplePassList.put("5555555", true);
		simplePassList.put("6666666", true);
		simplePassList.put("7777777", true);
		simplePassList.put("8888888", true);
		simplePassList.put("9999999", true);
		simplePassList.put("00000000", true);	
		simplePassList.put("11111111", true);
		simplePassList.put("22222222", true);
		simplePassList.put("33333333", true);
		simplePassList.put("44444444", true);
		simplePassList.put("55555555", true);
		simplePassList.put("66666666", true);
		simplePassList.put("77777777", true);
		simplePassList.put("88888888", true);
		simplePassList.put("99999999", true);
		simplePassList.put("232323", true);
		simplePassList.put("2323232", true);
		simplePassList.put("23232323", true);
		simplePassList.put("131313", true);
		simplePassList.put("1313131", true);
		simplePassList.put("13131313", true);
		simplePassList.put("121212", true);
		simplePassList.put("1212121", true);
		simplePassList.put("12121212", true);		
		simplePassList.put("123123", true);
		simplePassList.put("123123123", true);
		simplePassList.put("123abc", true);
		simplePassList.put("123ABC", true);	
				
	}

	/**
	 * isShowDialog picks the theme: true gives the plain dialog theme and false the full theme.
	 * The user and session ids start as "" so onCancel never receives null.
	 */
	public RegisterUI(Context context, boolean isShowDialog,
			M6_MappingListener listener) {
		super(context, isShowDialog == true ? R.style.App51LoginRegisterDialogTheme
                                        : R.style.App51LoginRegisterDialogFullTheme);
		mAct = context;
		this.listener = listener;
		mUserID = "";
		mSessionID = "";
		isShowAsDialog=isShowDialog;
	}

	/**
	 * The views exist only after setContentView, so every findViewById and listener setup has to
	 * come after it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mto_activity_register_v2_dialog);

		// Touching outside does not close the dialog; only the close button or a call to dissMiss
		// does.
		setCanceledOnTouchOutside(false);
		edtPassword = (EditText) findViewById(R.id.showPasswordAsPlainText);
		edtPasswordConfirm = (EditText) findViewById(R.id.edtPasswordConfirm);
		edEmail = (EditText) findViewById(R.id.edtEM);		
		txtvError = (TextView) findViewById(R.id.txtvError);		
		ibtnClose = (ImageButton) findViewById(R.id.ibtnClose);
		btnRegister = (Button) findViewById(R.id.btnRegister);

		ibtnClose.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		// The email is checked as soon as its field loses focus, so the error appears before the
		// user presses register.
		edEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					checkEmail();
			}
		});
		edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					checkPass();
			}
		});
		// Enter on the confirm field runs the password, email and confirm checks in that order and
		// stops at the first failure. It only shows errors and never submits.
		edtPasswordConfirm.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (checkPass()){
							if (checkEmail()){
								checkPassConfirm();			
							}
						}						
					}
				}
				// Returning false leaves the key event unconsumed, so the field still handles
				// Enter normally.
				return false;
			}
		});
		
	}

	/**
	 * Compares the confirm field with the password. It returns true only for an exact match, and
	 * clears the error text when it does.
	 */
	private boolean checkPassConfirm()
	{
		boolean check = false;
		String pass = edtPassword.getText().toString();
		// When the length is outside 6..32, the method returns false and leaves txtvError as it
		// is, so the error from checkPass stays visible.
		if (pass.length() >= 6 && pass.length() <= 32) {	
			String confirmPass = edtPasswordConfirm.getText().toString();
			if ((pass.length() > 5) && (pass.equals(confirmPass))) {
				txtvError.setText("");
				check = true;
			} else {
				txtvError.setText(R.string.mto_register_pass_not_match_error);
				check = false;
			}
		}
		return check;
	}
	/**
	 * Checks in order: empty, then length 6..32, then the simple list. For example, "qwerty"
	 * passes the length check and is then rejected as too simple, while "Qwerty" passes because
	 * the lookup is case-sensitive.
	 */
	private boolean checkPass() {
		boolean check = false;
		String password = edtPassword.getText().toString();
		if (password.length() == 0) {
			txtvError.setText(R.string.mto_register_require_pass_error);
			check = false;
		} else {
			if (password.length() < 6 || password.length() > 32) {
				txtvError.setText(R.string.mto_register_pass_invalid_error);
				check = false;
			} else {
				//check simple password
				if(simplePassList.containsKey(password))
				{
					txtvError.setText(R.string.mto_register_pass_too_simple_error);
					check = false;	
				}else
				{
					check = true;
				}				
			}
		}
		return check;
	}

	private boolean checkEmail() {
		boolean check = false;
		String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		// The pattern is compiled again on every call, including each time the field loses focus.
		java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
		String email = edEmail.getText().toString();
		if (email.length() == 0) {
			txtvError.setText(R.string.mto_register_email);
			check = false;
		} else {
			java.util.regex.Matcher m = p.matcher(email);
			boolean matchFound = m.matches();
			if (!matchFound) {
				txtvError.setText(R.string.mto_register_email_error);
				check = false;
			} else {
				check = true;
			}
		}
		return check;
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Dispatches on the view id, because one listener serves both the close and register buttons.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ibtnClose) {
			if (isLoginForm()) {
				dissMiss();
			} else {
				// This branch does not dismiss the dialog; closing it is left to the listener.
				listener.onCancel(getmUserID(), getmSessionID());
			}
		} else if (id == R.id.btnRegister) {
			doRegister();
		}
	}

	public void dissMiss() {
		this.dismiss();
	}

	/**
	 * Email is checked first, so its error is the one shown when several fields are wrong. The
	 * request starts only when all three checks pass.
	 */
	private void doRegister() {
		if (checkEmail()) {
			if (checkPass()){
				if(checkPassConfirm()){
					String password = edtPassword.getText().toString();
					String email = edEmail.getText().toString();			
					doMapping(email, password);	
				}
				
			}
				
		}
	}

	/**
	 * The saved guest record comes from ShareReference.readFile. A missing record or one in the
	 * wrong shape only shows the no-data message; neither case sends a request or calls the
	 * listener.
	 */
	private void doMapping(final String email, final String password) {
		String oldData = ShareReference.readFile(mAct);
		final String[] split;
		if (oldData != null) {
			// stored data is obfuscated by shifting each char by 100
			char[] newCharArr = oldData.toCharArray();
			// Reverses the stored encoding by subtracting 100 from each char; a stored char with
			// code 150 becomes 50, which is '2'.
			for (int i = 0; i < newCharArr.length; i++) {
				newCharArr[i] -= 100;
			}
			split = new String(newCharArr).split("-");
			// Exactly three '-' parts are needed. For "a-b-c", userID is sent as "a-b" and
			// sessionID as "c". Any other count shows the no-data message.
			if (split.length == 3) {
				// The loading dialog is shown before the post, and each callback dismisses it
				// before doing anything else.
				progressDialog = new LoadingDialog(mAct, false, false);
				progressDialog.show();
				RequestParams params = new RequestParams();
				// Date.getTime gives milliseconds since the epoch. The same string is sent as
				// timestamp and used as the first sig input.
				String unixTime = Long.toString(new Date().getTime());
				params.put("timestamp", unixTime);
				params.put("userID", split[0] + "-" + split[1]);
				params.put("sessionID", split[2]);
				params.put("email", email);
				params.put("lang", Utilities.getcurrentLang());
				// The password parameter carries nH.d's result rather than the typed text, and the
				// same value is passed into sig.
				String pw=nH.d(password);
				params.put("password", pw);
				params.put("do", "Mappingv2.updateInfo");
				// sig is built from timestamp, email and the transformed password, in that order.
				params.put("sig", nH.a(new String[]{unixTime, email, pw}));
				M6_HTTPModel.doPost(Constants.getURL(mAct), params,
						new M6_HTTPListener() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] response) {
								progressDialog.dismiss();
								String responseText = new String(response);
								try {
									JSONObject localJson = new JSONObject(
											responseText);
									// returnCode arrives as a string and is parsed to an int. A
									// missing or non-numeric value throws and ends up in the catch
									// as error "-3".
									int retCode = Integer
											.parseInt(localJson
													.getString("returnCode"));
									if (retCode == 1) {// return success
										// "data" holds JSON as a string, so it is parsed a second
										// time.
										String data = localJson
												.getString("data");
										JSONObject fullData = new JSONObject(
												data);
										String userID = fullData
												.getString("userID");
										// Only the part before the first '-' is passed on: "12-34"
										// gives "12", and an id with no '-' is passed whole.
										String[] arrUserID = userID.split("-");
										String emailNew = fullData
												.getString("mail");
										// The session id passed back comes from the local record
										// (split[2]), not from the response; the second argument
										// is always "".
										listener.onResult(
												arrUserID[0],
												"",
												emailNew,
												split[2]);

									} else {// return error
										// Any returnCode other than 1 passes the server's code and
										// message through unchanged.
										listener.onError(
                                                localJson
                                                        .getString("returnCode"),
                                                localJson
                                                        .getString("message"));
									}
								} catch (Exception e) {
									// Covers every JSON and number-parsing failure in this
									// callback with the fixed code "-3".
									listener.onError("-3", e.getMessage());
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] errorResponse,
									Throwable e) {
								// On a network failure the listener is not called; the user only
								// sees the network-error message.
								progressDialog.dismiss();
								MessageDialog dialog = new MessageDialog(mAct);
								dialog.setText(R.string.mto_network_error);
								dialog.show();
							}
						});
			} else {// no data

				MessageDialog dialog = new MessageDialog(mAct);
				dialog.setText(R.string.mto_no_data);
				dialog.show();
				return;
			}

		} else {// no file
			MessageDialog dialog = new MessageDialog(mAct);
			dialog.setText(R.string.mto_no_data);
			dialog.show();
		}
	}

	private String getmSessionID() {
		return mSessionID;
	}

	/**
	 * The stored id is only reported through onCancel, when close is pressed while isLoginForm is
	 * false.
	 */
	public void setmSessionID(String mSessionID) {
		this.mSessionID = mSessionID;
	}

	private String getmUserID() {
		return mUserID;
	}

	public void setmUserID(String mUserID) {
		this.mUserID = mUserID;
	}
	
	/**
	 * Must be set before the user presses close, because onClick reads it at that moment.
	 */
	public void setIsLoginForm(boolean value) {
		this.isLoginForm = value;
	}
	
	private boolean isLoginForm() {
		return this.isLoginForm;
	}
}
