/*
 * Shows the billing result of one order on the main thread. It keeps the order's details so it can
 * build the dialogs and, while a payment is still processing, send a signed status query to the
 * wallet server. Each dialog's OK handler receives this handler and the dialog it belongs to.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.nH;
import com.loopj.android.http.RequestParams;

import vn.zg.py.zmpsdk.listener.ZPPaymentListener;

/**
 * Turns a billing result (the message's what) into the user's result dialog: success and failure
 * are shown at once; a payment still processing is checked with the wallet server, whose answer
 * PayServerResponseListener handles. Any other result, or an exception on the way, shows an error
 * whose OK reports failure.
 */
class PayResultHandler extends Handler {

	private final Activity owner;
	private final String userID;
	private final String appTranxID;
	private final String itemID;
	private final String serverID;
	private final long amount;
	private final String displayName;
	private final String led;
	private final String addInfo;

	PayResultHandler(Activity activity, String userID, String appTranxID, String itemID,
			String serverID, long amount, String displayName, String led, String addInfo)
	{
		// Binding to the main looper makes handleMessage run on the UI thread no matter which
		// thread sent the result, and the dialogs need that.
		super(Looper.getMainLooper());
		this.owner = activity;
		this.userID = userID;
		this.appTranxID = appTranxID;
		this.itemID = itemID;
		this.serverID = serverID;
		this.amount = amount;
		this.displayName = displayName;
		this.led = led;
		this.addInfo = addInfo;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			// msg.what carries the raw billing result as PayCallback passed it on.
			switch (msg.what) {
			case ZPPaymentListener.RESULT_SUCCESS: {
				MessageDialog dialog1 = new MessageDialog(owner, false, false);
				dialog1.setText("Payment successful. Transaction: " + appTranxID);
				dialog1.onOKbtnClick(new PaySuccessClick(this, dialog1));
				dialog1.show();
				break;
			}
			case ZPPaymentListener.RESULT_FAIL: {
				MessageDialog dialog1 = new MessageDialog(owner, false, false);
				dialog1.setText("Payment failed. Transaction: " + appTranxID);
				dialog1.onOKbtnClick(new PayFailureClick(this, dialog1));
				dialog1.show();
				break;
			}
			// No dialog is shown here; the server's answer decides what the user sees.
			case ZPPaymentListener.RESULT_PROCESSING:
				checkOrder();
				break;
			// A result code with no case of its own, say 5, shows "Payment error 5. Transaction: "
			// followed by the order id.
			default: {
				MessageDialog dialog1 = new MessageDialog(owner, false, false);
				dialog1.setText("Payment error " + msg.what + ". Transaction: " + appTranxID);
				dialog1.onOKbtnClick(new PayErrorClick(this, dialog1));
				dialog1.show();
			}
			}
		} catch (Exception e) {
			// Catches failures while a dialog is built or the query is started, so the user still
			// gets a dialog that closes the flow.
			MessageDialog dialog1 = new MessageDialog(owner, false, false);
			dialog1.setText("Payment error. Transaction: " + appTranxID);
			dialog1.onOKbtnClick(new PayExceptionClick(this, dialog1));
			dialog1.show();
		}
	}

	/**
	 * Asks the wallet server about this order, signed like the balance request.
	 */
	private void checkOrder() {
		// gameID is read only once, so the value sent and the value signed are the same.
		String gameID = Constants.GAMEID(owner);
		String amountStr = Long.toString(amount);
		RequestParams params = new RequestParams();
		params.put("UserID", userID);
		params.put("ItemID", itemID);
		params.put("ServerID", serverID);
		params.put("GameID", gameID);
		params.put("Amount", amountStr);
		params.put("appTransID", appTranxID);
		params.put("addInfo", addInfo);
		// The signature covers these values in this fixed order with the payment secret last,
		// while addInfo is sent but not signed; changing the order or the formatting of a value,
		// such as amount 20000 written as "20000", changes the signature.
		params.put("Sig", nH.a(new String[]{ userID, appTranxID, itemID, serverID, gameID,
				amountStr, Constants.SECRETKEY_PAYMENT(owner) }));
		LoadingDialog loading = new LoadingDialog(owner, false, false);
		// The loading dialog is passed on to the response listener; nothing in this class
		// dismisses it.
		loading.show();
		// The wallet address comes from Constants and is read with the application context.
		M6_HTTPModel.doPost(Constants.WALLET_MEMCACHE(owner.getApplicationContext()), params,
				new PayServerResponseListener(this, loading, owner, userID, serverID, amount,
						itemID, displayName, appTranxID, led, appTranxID));
	}
}
