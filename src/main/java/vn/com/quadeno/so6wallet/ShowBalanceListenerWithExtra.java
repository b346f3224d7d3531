/*
 * Handles balance replies with no behavior of its own: it passes every argument unchanged to the
 * parent constructor, so both forms of show treat replies the same way.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;

import com.android.m6.guestlogin.helper.LoadingDialog;

/**
 * Handles the balance reply to the SO6Wallet.show form with the extra argument, the same way as
 * ShowBalanceListener.
 */
class ShowBalanceListenerWithExtra extends ShowBalanceListener {

	ShowBalanceListenerWithExtra(LoadingDialog loading, Activity activity, String userID, String amount,
			String itemID, String displayName, String gameID, String serverID, String appTranxID,
			String led, String privateKey, long zaloAppID)
	{
		super(loading, activity, userID, amount, itemID, displayName, gameID, serverID, appTranxID,
				led, privateKey, zaloAppID);
	}
}
