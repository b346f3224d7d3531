/*
 * Resumes the channel last used for login when the activity starts, without asking the user again.
 * onCreate reads NEWEST_LOGIN_CHANNEL from the M6_LoginConstants store and dispatches to one of
 * four verifiers. Each verifier hands M6_LoginVerification a listener. On success the listener
 * calls onSucessful with that channel's tag. On error it dismisses the progress view and shows a
 * dialog whose OK button falls back to showLoginUI. With no stored channel, onCreate starts a
 * direct Zalo login when the intent asks for one and the package is installed, and otherwise shows
 * the login UI; guest logins also keep a "counter" entry that can redirect to the
 * account-protection screen.
 */
package vn.com.quadeno.corelogin.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.IFBLoginListener;
import com.android.m6.guestlogin.listener.IGuestLoginListener;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.guestlogin.utils.FileUtils;
import com.ralravel.zalo.zalosdk.core.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

public class M6_AutoLoginHandle extends BaseSeaLogin2 {
	
	/**
	 * Filled from the intent extra keyed DIRECT_ZALO_LOGIN; it stays empty when the intent has no
	 * extras, which leads to showLoginUI whenever no channel is stored.
	 */
	private String directZaloLogin = "";
	
	/**
	 * Key in the FileUtils store whose presence turns on the guest protection counter; its value
	 * must be JSON with a "counter" field holding the limit as a string.
	 */
	private static final String BAN               = "4450544b2e42414e";
	
	/**
	 * Package name passed to appInstalledOrNot before a direct Zalo login is attempted.
	 */
	private static final String appPackageName    = "com.ralravel.zalo";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Log.d(Constants.VNG_LOGTAG, "M5_AutoLoginhandle");
			System.out.println("The lastest login type: "
					+ M6_LoginConstants.get(this,
							M6_LoginConstants.NEWEST_LOGIN_CHANNEL));
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				this.directZaloLogin = extras.getString(M6_LoginConstants.DIRECT_ZALO_LOGIN);
			}
				showProgressAuthenticate(this);
				// Only an empty or missing channel reaches the direct-login branch; a non-empty
				// value that matches no tag goes to the switch default instead.
				if (!TextUtils.isEmpty(M6_LoginConstants.get(this,
						M6_LoginConstants.NEWEST_LOGIN_CHANNEL))) {

					switch (M6_LoginConstants.get(this,
							M6_LoginConstants.NEWEST_LOGIN_CHANNEL)) {
					case M6_LoginConstants.GU_VN:
						VerifyGuestSession();
						break;
					case M6_LoginConstants.FB_VN:
						VerifyFBSession();
						break;
					case M6_LoginConstants.ZM_VN:
						VerifyZingIDSession();						
						break;
					case M6_LoginConstants.ZL_VN:
						VerifyZaloSession();
						break;						
					default:
						showLoginUI(this);
						break;
					}
				} else {
					// --------show M6_LoginUI
					if(!TextUtils.isEmpty(this.directZaloLogin) && this.directZaloLogin.equalsIgnoreCase(M6_LoginConstants.DIRECT_ZALO_LOGIN)){					
						// Direct Zalo login is tried only when the extra equals DIRECT_ZALO_LOGIN
						// (ignoring case) and the package is installed; every other case shows the
						// regular login UI.
						boolean isAppInstalled = appInstalledOrNot(this, M6_AutoLoginHandle.appPackageName);

						if(isAppInstalled == false){
							showLoginUI(this);
						}else{
							requestnewLoginZalo(this,M6_LoginConstants.DIRECT_ZALO_LOGIN);							
						}						
					}else{
						showLoginUI(this);
					}										
				}			

		} catch (Exception e) {			
			// Any exception thrown while dispatching, including from the progress view or the
			// channel lookup, ends in showLoginUI.
			Log.d(Constants.VNG_LOGTAG, e.getMessage());
			showLoginUI(this);
		}
	}

	         
    // ---Verify the guest account
	private void VerifyGuestSession() {
		// Guest verification either accepts the session through onSucessful or, once the
		// protection counter reaches its limit for an unprotected account, redirects to the
		// protection screen.
		M6_LoginVerification.VerifyGuestLogin(this, new IGuestLoginListener() {

			@Override
			public void onError(String mgs, final String errorcode) {
				dismissProgress();
				M6_AutoLoginHandle.showMessageAutoLogin(M6_AutoLoginHandle.this, mgs,
						errorcode);
			}

			// Without the BAN key the guest is accepted directly with an empty account name; with
			// it, the stored counter decides between acceptance and forced protection.
			@Override
			public void onComplete(String uID, String SessionID,
					String AccountName, String hasprotected) {
				// Forcing guest user to protect his account
				if (FileUtils.checkKeyExist(M6_AutoLoginHandle.this,
						M6_AutoLoginHandle.BAN)) {

						try {
							JSONObject jSonRefer = new JSONObject(
									FileUtils.get(M6_AutoLoginHandle.this,
											M6_AutoLoginHandle.BAN));
							System.out.println("Get counter" + jSonRefer);

							// The limit comes from the BAN JSON and is parsed from its string
							// form.
							int counter = Integer.parseInt(jSonRefer
									.getString("counter"));
							int counterincache = 0;
							int _counter_setting = 0;															
							// get counter from file cache
							if (FileUtils.checkKeyExist(
									M6_AutoLoginHandle.this, "counter")) {
								// Each guest auto-login adds one to the stored count but saves it
								// only while it stays within the limit: with a limit of 3, a
								// stored 2 becomes 3, while a stored 3 gives 4, which is not
								// written, so it stays 3.
								_counter_setting = Integer.parseInt(FileUtils
										.get(M6_AutoLoginHandle.this,
												"counter")) + 1;

								if (_counter_setting <= counter) {
									FileUtils.set(M6_AutoLoginHandle.this,
											_counter_setting + "", "counter");
								}

							} else {
								// The first counted login starts the count at 1.
								FileUtils.set(M6_AutoLoginHandle.this, 1 + "",
										"counter");
							}
							
							counterincache = Integer.parseInt(FileUtils.get(
									M6_AutoLoginHandle.this, "counter"));

							// Protection is forced once the count reaches the limit and
							// hasprotected is the string "false" in any case; with a limit of 1
							// this already happens on the first counted login.
							if (counterincache >= counter
									&& hasprotected.equalsIgnoreCase("false")) {
								forceShowProtectGuestAccount();
							} else {							
								// This path passes AccountName through, unlike the path without
								// the BAN key.
								onSucessful(uID, AccountName, SessionID,
										M6_LoginConstants.GU_VN, "", "","", "");
							}

						} catch (Exception e) {							

						}
					
				} else {
					onSucessful(uID, "", SessionID, M6_LoginConstants.GU_VN,
							"", "", "", "");
				}

			}
		});
	}
	// ---Verify the zing id session
	private void VerifyZingIDSession() {
		// On success, the socialID passed on is the one stored in the ZM_VN cache entry, not the
		// callback's socialID argument; if that entry is not valid JSON or lacks socialID, an
		// empty string is used.
		M6_LoginVerification.VerifyZingID(this, new IZingIDListener() {
			@Override
			public void onFailure(final int errorcode, String mgs) {
				dismissProgress();
				M6_AutoLoginHandle.showMessageAutoLogin(M6_AutoLoginHandle.this, mgs, errorcode+"");
			}
			@Override
			public void onSuccess(String userID, String dob, String accname,
					String sessionID, String oauthCode, String socialID) {
				String cachedData=M6_LoginConstants.get(M6_AutoLoginHandle.this, M6_LoginConstants.ZM_VN);
				String _socialID="";
				try {
					JSONObject json=new JSONObject(cachedData);
					_socialID=json.getString("socialID");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onSucessful(userID, accname, sessionID,
						M6_LoginConstants.ZM_VN, oauthCode, "", "", _socialID);
					
			}
		});
	}
	
	
	//---Verify the zalo session
		private void VerifyZaloSession() {
			// Follows the same pattern as the Zing ID path but reads the ZL_VN cache entry, and
			// passes an empty account name.
			M6_LoginVerification.VerifyZaloLogin(this, new IZaloLoginListener() {
				@Override
				public void onError(String mgs,final String errorcode) {
					dismissProgress();
					M6_AutoLoginHandle.showMessageAutoLogin(M6_AutoLoginHandle.this,mgs,errorcode);

				}
				@Override
				public void onComplete(String uID, String SessionID, String Oauthcode,String socialID) {
					String cachedData=M6_LoginConstants.get(M6_AutoLoginHandle.this, M6_LoginConstants.ZL_VN);
					String _socialID="";
					try {
						JSONObject json=new JSONObject(cachedData);
						_socialID=json.getString("socialID");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					onSucessful(uID, "", SessionID,	M6_LoginConstants.ZL_VN, Oauthcode, "", "",_socialID);
				}
			});
		}

	// ----- Facebook Session Valiadation
	private void VerifyFBSession() {
		// Takes the socialID from the FB_VN cache entry the same way, and passes an empty account
		// name and an empty oauth code.
		M6_LoginVerification.VerifyFBLogin(this, new IFBLoginListener() {

			@Override
			public void onSuccess(String userID, String sessionID) {
				String cachedData=M6_LoginConstants.get(M6_AutoLoginHandle.this, M6_LoginConstants.FB_VN);
				String socialID="";
				try {
					JSONObject json=new JSONObject(cachedData);
					socialID=json.getString("socialID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onSucessful(userID, "", sessionID, M6_LoginConstants.FB_VN, "",
						"", "", socialID);
			}
			@Override
			public void onError(String mgs,final String errorcode) {				
				dismissProgress();			
				M6_AutoLoginHandle.showMessageAutoLogin(M6_AutoLoginHandle.this,mgs,errorcode);
			}
		});
	}
	// Force current user have to protect account
	private void forceShowProtectGuestAccount() {
		// show protected guest account
		Intent i = new Intent(M6_AutoLoginHandle.this, MTO_MainLoginActivity.class);
		// The extra uses FORCE_PROTECT_GUEST_ACCOUNT as both key and value; finishing this
		// activity afterwards removes it from the back stack.
		i.putExtra(M6_LoginConstants.FORCE_PROTECT_GUEST_ACCOUNT,
				M6_LoginConstants.FORCE_PROTECT_GUEST_ACCOUNT);
		M6_AutoLoginHandle.this.startActivity(i);
		M6_AutoLoginHandle.this.finish();
	}

	/**
	 * All four verifiers' onError handlers route here, so after a verification error the user
	 * reaches the login UI once they press OK.
	 */
	private static void showMessageAutoLogin(final Activity ctx,
			String mgs, String error) {
		final MessageDialog dialog = new MessageDialog(ctx, false, false);
		dialog.setText(mgs);

		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				M6_AutoLoginHandle.showLoginUI(ctx);
			}
		};
		dialog.onOKbtnClick(onClick);
		dialog.show();
	}
}
