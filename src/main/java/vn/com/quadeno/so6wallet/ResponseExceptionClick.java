/*
 * Handles OK on the dialog shown when parsing the server reply threw: it reports failure through
 * SO6Wallet.m_listener, then dismisses that dialog.
 */
package vn.com.quadeno.so6wallet;

import android.view.View;

import com.android.m6.guestlogin.helper.MessageDialog;

class ResponseExceptionClick implements View.OnClickListener {

	ResponseExceptionClick(PayServerResponseListener payServerResponseListener, MessageDialog dialog1) {
		dialog = dialog1;
		outer = payServerResponseListener;
	}
	private final MessageDialog dialog;
	final PayServerResponseListener outer;
	@Override
	public void onClick(View v) {
		SO6Wallet.m_listener.onWalletFailure();
		dialog.dismiss();
	}
}
