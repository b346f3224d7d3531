/*
 * Reads the wallet server's balance reply and either goes on to the payment or ends the flow with
 * a message. The fields carry the order from SO6Wallet.show into the SO6Wallet.pay call. Failures
 * are reported through the listener stored in SO6Wallet, so that listener must be set before a
 * reply arrives.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;
import android.view.View;

import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.quadeno.mb.sdk.R;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handles the balance reply to SO6Wallet.show. With ErrorCode 1 the order goes on to SO6Wallet.pay,
 * signed with privateKey and carrying the server's Balance (0 when absent); any other reply shows a message whose
 * OK reports failure.
 */
class ShowBalanceListener extends M6_HTTPListener {

	private final LoadingDialog loading;
	private final Activity owner;
	private final String userID;
	private final String amount;
	private final String itemID;
	private final String displayName;
	private final String serverID;
	private final String appTranxID;
	private final String led;
	private final String privateKey;

	ShowBalanceListener(LoadingDialog loading, Activity activity, String userID, String amount,
			String itemID, String displayName, String gameID, String serverID, String appTranxID,
			String led, String privateKey, long zaloAppID)
	{
		this.loading = loading;
		this.owner = activity;
		this.userID = userID;
		this.amount = amount;
		this.itemID = itemID;
		this.displayName = displayName;
		this.serverID = serverID;
		this.appTranxID = appTranxID;
		this.led = led;
		this.privateKey = privateKey;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseData) {
		// Dismissed first, so the spinner closes whatever the reply contains.
		loading.dismiss();
		try {
			JSONObject json = new JSONObject(new String(responseData));
			// getString also accepts a numeric ErrorCode, so both 1 and "1" go on to pay; a
			// missing or non-numeric code leads to the data error message.
			int errorCode = Integer.parseInt(json.getString("ErrorCode"));
			if (errorCode == 1) {
				// An amount that is not a number makes parseLong throw, which also ends in the
				// data error message.
				SO6Wallet.pay(owner, Long.parseLong(amount), displayName, appTranxID, itemID,
						displayName, userID, SO6Wallet.FIELD_WALLET, led, userID, userID,
						serverID, led, led, privateKey, json.optLong("Balance"));
			} else {
				// A reply with no Content throws here, and the data error message is shown
				// instead.
				showFailure(json.getString("Content"));
			}
		} catch (Exception e) {
			showFailure(owner.getString(R.string.mto_data_error));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseData, Throwable error) {
		loading.dismiss();
		// Any transport failure or non-success status shows the generic network message.
		showFailure(owner.getString(R.string.mto_network_error));
	}

	private void showFailure(String text) {
		final MessageDialog dialog = new MessageDialog(owner, false, false);
		dialog.setText(text);
		dialog.onOKbtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The game learns of the failure only when the user taps OK.
				SO6Wallet.m_listener.onWalletFailure();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
