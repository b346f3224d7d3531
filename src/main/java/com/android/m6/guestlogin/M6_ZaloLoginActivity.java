/*
 * Runs a Zalo OAuth login inside its own activity and passes the outcome to whichever static
 * callback is set. onCreate reads the "issocial" and "isLogin" extras and starts authentication,
 * and onActivityResult hands the result back to ZaloSDK, which calls ZaloLoginListener. When
 * isLogin is true, results go to M6_LoginConstants.zalologinlistener, or to
 * SocialManagement.zalotaskcompleted when that listener is null. When isLogin is false, results go
 * to ZLSocialManagement.zalotaskcompleted. Every outcome except the -1004 retry ends in finish().
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.utils.SocialManagement;
import com.quadeno.mb.sdk.R;
import com.ralravel.zalo.zalosdk.core.exception.InitializedException;
import com.ralravel.zalo.zalosdk.oauth.LoginVia;
import com.ralravel.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;

import vn.com.quadeno.corelogin.data.M6_LoginConstants;
import vn.com.quadeno.social.ZLSocialManagement;

public class M6_ZaloLoginActivity extends Activity {
	static boolean active = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			zalolistener = new ZaloLoginListener();
			// Without extras, isLogin stays false, so results go to ZLSocialManagement.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				issocialfeature = extras.getBoolean("issocial");
				isLogin = extras.getBoolean("isLogin");
			}
			ZaloSDK.Instance.authenticate(this, LoginVia.APP_OR_WEB,
					zalolistener);
		} catch (Exception ex) {
			// A setup failure is reported like an SDK error, which notifies the listener and
			// finishes the activity.
			System.out.println("ZaloLogin: " + ex.getMessage());
			zalolistener.onAuthenError(-1001, ex.getMessage());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("Callback From Zalologin");
		super.onActivityResult(requestCode, resultCode, data);
		try {
			ZaloSDK.Instance
					.onActivityResult(this, requestCode, resultCode, data);
			// If data is null, this line throws, and the catch only logs the message.
			int error = data.getIntExtra("error", 0);
			Log.d(Constants.VNG_LOGTAG, "Zalo -onActivityResult: " + error);
		} catch (Exception e) {
			Log.d(Constants.VNG_LOGTAG, "Zalo -onActivityResult: "
					+ e.getMessage());
		}
	}

	class ZaloLoginListener extends OAuthCompleteListener {
		@Override
		public void onAuthenError(int errorCode, String message) {
			// Codes -1111 and -1004 return before the dialog below. Codes -1114 and 2, -1023 and
			// all others go on to show a dialog, call super and finish.
			switch (errorCode) {

			// In login mode, the SocialManagement fallback receives an error with code "-1111  ",
			// not a cancel.
			case -1111:// bam nut back
				if (isLogin) {
					if (M6_LoginConstants.zalologinlistener != null) {
						M6_LoginConstants.zalologinlistener.onCancel();
					} else if (SocialManagement.zalotaskcompleted != null) {
						SocialManagement.zalotaskcompleted.onError("-1111  ",
								"User back");
					}
				} else {
					if (ZLSocialManagement.zalotaskcompleted != null) {
						ZLSocialManagement.zalotaskcompleted.onCancel();
					}
				}
				finish();
				return;

			case -1114: // Người dùng không click Accept button trong lần đầu
						// tiên
				if (isLogin) {
					if (M6_LoginConstants.zalologinlistener != null) {
						M6_LoginConstants.zalologinlistener.onCancel();
					} else if (SocialManagement.zalotaskcompleted != null) {
						SocialManagement.zalotaskcompleted.onError(
								"-1114 ", "User reject");
					}
				} else {
					if (ZLSocialManagement.zalotaskcompleted != null) {
						ZLSocialManagement.zalotaskcompleted.onCancel();
					}
				}
				
				// The break leads to the dialog below, which shows the message the SDK passed in.
				finish();
				break;

			// Goi Unauthen roi dang nhap lai
			case -1004:
			{
				try {
					ZaloSDK.Instance.unauthenticate();
				} catch (InitializedException e) {
					e.printStackTrace();
				}
				// Retries without LoginVia; the activity stays open for the retry's result.
				ZaloSDK.Instance.authenticate(M6_ZaloLoginActivity.this, zalolistener);
			}
				return;
				// Code 2 reaches the SocialManagement fallback as "-2  ", with trailing spaces.
				case 2:
					if (isLogin) {
						if (M6_LoginConstants.zalologinlistener != null) {
							M6_LoginConstants.zalologinlistener.onCancel();
						} else if (SocialManagement.zalotaskcompleted != null) {
							SocialManagement.zalotaskcompleted.onError("-2  ",
									"Common error");
						}
					} else {
						if (ZLSocialManagement.zalotaskcompleted != null) {
							ZLSocialManagement.zalotaskcompleted.onCancel();
						}
					}
					finish();
					break;
			// Phiên bản Zalo quá thấp => hiển thị dialog thông báo
			case -1023:
				message = getResources().getString(R.string.mgs_zalo_error1023);
				// Falls through: the default branch keeps this message and tells the listener.
			default:
				// A non-empty message is kept. A null or empty one is replaced with the default
				// resource text.
				if (message != null && message.length() != 0) {

				} else {
					message = getResources().getString(R.string.mgs_zalo_errordefault);
				}
				if (isLogin) {
					if (M6_LoginConstants.zalologinlistener != null) {
						M6_LoginConstants.zalologinlistener.onCancel();
					} else if (SocialManagement.zalotaskcompleted != null) {
						SocialManagement.zalotaskcompleted.onError(errorCode + "", message);
					}
				} else {
					if (ZLSocialManagement.zalotaskcompleted != null) {
						ZLSocialManagement.zalotaskcompleted.onCancel();
					}
				}
			}
			// If building or showing the dialog throws, the callbacks are called again with -1001
			// and the exception text, and the activity finishes.
			try {
				MessageDialog dialog = new MessageDialog(M6_ZaloLoginActivity.this);
				dialog.setText(message);
				dialog.show();
				finish();
			} catch (Exception e) {

				if (isLogin) {
					if (M6_LoginConstants.zalologinlistener != null) {
						M6_LoginConstants.zalologinlistener.onCancel();
					} else if (SocialManagement.zalotaskcompleted != null) {
						SocialManagement.zalotaskcompleted.onError("-1001  ", e.getMessage());
					} else if (SocialManagement.zalotaskcompleted != null) {
						SocialManagement.zalotaskcompleted.onError("-1001",e.getMessage());
					}
				} else {
					if (ZLSocialManagement.zalotaskcompleted != null) {
						ZLSocialManagement.zalotaskcompleted.onCancel();
					}
				}
				finish();
			}

			super.onAuthenError(errorCode, message);
			
			
			finish();

		}

		@Override
		public void onGetOAuthComplete(long uId, String oauthCode, String channel) {
			System.out.println("Login Zalo succesfully!");

			try {
				if (isLogin) {
					if (M6_LoginConstants.zalologinlistener != null) {
						M6_LoginConstants.zalologinlistener
								.onZaloLoginSuccessful("" + uId, oauthCode);
					} else if (SocialManagement.zalotaskcompleted != null) {
						SocialManagement.zalotaskcompleted.onComplete("" + uId,
								"", oauthCode, "");
					}
				} else {
					if (ZLSocialManagement.zalotaskcompleted != null) {
						ZLSocialManagement.zalotaskcompleted.onComplete(uId,
								oauthCode);
					}
				}
			} catch (Exception ex) {
				System.out.println("Error in zalo login: " + ex.getMessage());
			}
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("Destroy");
	}

	/**
	 * One listener per activity instance, reused for the -1004 retry.
	 */
	private ZaloLoginListener zalolistener;
	@SuppressWarnings("unused")
	private final int CANCEL_REQUEST_ZALOLOGIN = 64725;
	private boolean issocialfeature = true;
	/**
	 * false routes results to ZLSocialManagement until onCreate reads the "isLogin" extra.
	 */
	private boolean isLogin = false;
}
