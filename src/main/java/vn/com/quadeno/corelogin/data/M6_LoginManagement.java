/*
 * Routes a Zalo login either to verification of a cached session or to a fresh login. ZaloLogin
 * uses M6_LoginRequest.checkKeyExist to look for a stored ZL_VN entry. It calls
 * M6_LoginVerification.VerifyZaloLogin when the entry exists and M6_LoginRequest.ZaloLogin
 * otherwise. Either result is forwarded unchanged to the caller's listener.
 */
package vn.com.quadeno.corelogin.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.m6.guestlogin.listener.IZaloLoginListener;

public class M6_LoginManagement extends BaseSeaLogin2 {
	/**
	 * Both lifecycle overrides only delegate to BaseSeaLogin2.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	 /**
	  * Verify Zalo login for cached or request new login
	  * 
	  * @param act
	  * @param listener
	  */
     public static void ZaloLogin(final Activity act,final IZaloLoginListener listener){
    	 // The listener must be non-null, because both branches invoke it directly.
    	 if(M6_LoginRequest.checkKeyExist(act, M6_LoginConstants.ZL_VN)){//Auto login
    		 M6_LoginVerification.VerifyZaloLogin(act, new IZaloLoginListener() {
 				@Override
 				public void onError(String mgs, String value) {
 					listener.onError(mgs, value);
 				}
 				@Override
 				public void onComplete(String uID, String SessionID, String OauthCode,String SocialID) {
 				   listener.onComplete(uID, SessionID, OauthCode, SocialID);
 				}
 			});
    	 }else{
    		 M6_LoginRequest.ZaloLogin(act,new IZaloLoginListener() {
				@Override
				public void onError(String mgs, String value) {
					listener.onError(mgs, value);
				}				
				@Override
				public void onComplete(String uID, String SessionID,
						String OauthCode, String SocialID) {
					listener.onComplete(uID, SessionID, OauthCode, SocialID);
				}
			});
    	 }
     }
}
