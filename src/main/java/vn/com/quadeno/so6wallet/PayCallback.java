/*
 * Adapts the billing listener to the result handler: each result code becomes the what of an empty
 * message posted to the main thread, where the dialogs are built.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;

import vn.zg.py.zmpsdk.listener.ZPPaymentListener;

/**
 * Receives the billing result of one order and hands it to a PayResultHandler on the main thread.
 */
class PayCallback implements ZPPaymentListener {

	private final PayResultHandler handler;

	PayCallback(Activity activity, String userID, String appTranxID, String itemID, String serverID,
			long amount, String displayName, String led, String addInfo)
	{
		handler = new PayResultHandler(activity, userID, appTranxID, itemID, serverID, amount,
				displayName, led, addInfo);
	}

	@Override
	public void onComplete(int result) {
		handler.sendEmptyMessage(result);
	}
}
