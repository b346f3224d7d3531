/*
 * Handles the OK click on a payment error dialog by reporting failure to the shared SO6Wallet
 * listener and then dismissing that dialog.
 */
package vn.com.quadeno.so6wallet;

import android.view.View;

import com.android.m6.guestlogin.helper.MessageDialog;

class PayErrorClick implements View.OnClickListener {

	PayErrorClick(PayResultHandler payResultHandler, MessageDialog dialog1) {
		dialog = dialog1;
		outer = payResultHandler;
	}
	private final MessageDialog dialog;
	final PayResultHandler outer;
	@Override
	public void onClick(View v) {
		SO6Wallet.m_listener.onWalletFailure();
		dialog.dismiss();
	}
}
