/*
 * Handles the HTTP reply to a payment server request and turns it into one of several message
 * dialogs. On a network failure it shows an error quoting appTxId. On success it parses a JSON
 * body with ErrorCode, Content and ErrorCodeBilling, then picks a dialog by those codes. Every
 * path dismisses the loading dialog first. Each dialog's OK handler reports success, failure or
 * processing through SO6Wallet.m_listener. One path instead restarts the balance check by calling
 * SO6Wallet.show with the request values this listener stored.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;

import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_HTTPListener;

import org.apache.http.Header;
import org.json.JSONObject;

class PayServerResponseListener extends M6_HTTPListener {

	final PayResultHandler outer;
	private final Activity owner;

	private final LoadingDialog loading;
	
	private final String userID;
	private final String serverID;
	private final String appTxId;
	private final long amount;
	private final String itemID;
	private final String displayName;
	private final String appTranxID;
	private final String fromLed;
	
	/**
	 * The request values are kept only for two uses: rebuilding the SO6Wallet.show call when
	 * ErrorCodeBilling is 1, and quoting appTxId in dialog text. Note that appTxIdStr comes last
	 * and is stored separately from appTranxID.
	 */
	PayServerResponseListener(PayResultHandler payResultHandler, 
			LoadingDialog loading, Activity activity,
			String userID, String serverID, long amount, String itemID,
			String displayName, String appTranxID, String fromLed, String appTxIdStr) 
	{
		outer = payResultHandler;
		this.loading = loading;
		this.owner = activity;
		this.userID = userID;
		this.serverID = serverID;
		this.amount = amount;
		this.itemID = itemID;
		this.displayName = displayName;
		this.appTranxID = appTranxID;	
		this.fromLed = fromLed;
		this.appTxId = appTxIdStr; 
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		// The loading dialog is dismissed before the error dialog appears, and the OK handler
		// built below reports failure to the listener.
		loading.dismiss();

		MessageDialog dialog1 = new MessageDialog(owner, false, false);
		dialog1.setText("L\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u201di x\u00c3\u00a1\u00c2\u00ba\u00c2\u00a3y ra trong qu\u00c3\u0192\u00c2\u00a1 tr\u00c3\u0192\u00c2\u00acnh giao d\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u00b9ch. Vui l\u00c3\u0192\u00c2\u00b2ng ki\u00c3\u00a1\u00c2\u00bb\u00c6\u2019m tra k\u00c3\u00a1\u00c2\u00ba\u00c2\u00bft n\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u02dci m\u00c3\u00a1\u00c2\u00ba\u00c2\u00a1ng. M\u00c3\u0192\u00c2\u00a3 giao d\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u00b9ch: "
				+ appTxId);
		dialog1.onOKbtnClick(new ResponseNetworkFailureClick(this, dialog1));
		dialog1.show();
	}


	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] reponseData) {
		// The body is decoded with the platform default charset. A null body throws here, before
		// the try block, so the catch below does not handle it.
		String getLog = new String(reponseData);
		
		try {
			JSONObject json = new JSONObject(getLog);
			// ErrorCodeBilling is required even when ErrorCode is not 1. A missing key or a
			// non-integer value throws and falls into the catch block's data-error dialog.
			int ErrorCode_int = Integer.parseInt(json
					.getString("ErrorCode"));
			String Content_json = json.getString("Content");
			int ErrorCodeBilling_int = Integer.parseInt(json
					.getString("ErrorCodeBilling"));

			// Example: {"ErrorCode":"1","ErrorCodeBilling":"3","Content":"OK"} shows "OK", and its
			// button reports success; ErrorCode "-1" reports processing instead.
			switch (ErrorCode_int) {
			case 1: {
				loading.dismiss();
				switch (ErrorCodeBilling_int) {
				case 1:
					// Restarts the balance check through the eight-argument show. That call opens
					// its own loading dialog and posts a new request; amount goes back to the
					// String form that show expects.
					SO6Wallet.show(owner, userID, serverID, Long.toString(amount), itemID, 
							displayName, appTranxID, fromLed);
					break;
				// Billing code 3 equals SO6Wallet.ORDER_SUCCESS. The server's Content is shown
				// unchanged, and OK reports success.
				case 3:

					MessageDialog dialog1 = new MessageDialog(
							owner, false, false);
					dialog1.setText(Content_json);
					dialog1.onOKbtnClick(new ResponseSuccessClick(this, dialog1));
					dialog1.show();

					break;

				default:

					// dialog1 is the variable declared under case 3. The whole inner switch shares
					// one scope, so this branch assigns it instead of declaring it again. The
					// dialog shows Content plus appTxId, and OK reports failure.
					dialog1 = new MessageDialog(
							owner, false, false);
					dialog1.setText(Content_json
									+ ". M\u00c3\u0192\u00c2\u00a3 giao d\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u00b9ch: "
									+ appTxId);
					dialog1.onOKbtnClick(new ResponseFailureClick(this, dialog1));
					dialog1.show();
				}
				break;
			}

			case -1: {
				// ErrorCode -1 leads to a dialog whose OK calls onWalletProcessing rather than
				// success or failure.
				loading.dismiss();

				MessageDialog dialog1 = new MessageDialog(
						owner, false, false);
				dialog1.setText("Giao d\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u00b9ch \u00c3\u201e\u00e2\u20ac\u02dcang \u00c3\u201e\u00e2\u20ac\u02dc\u00c3\u2020\u00c2\u00b0\u00c3\u00a1\u00c2\u00bb\u00c2\u00a3c x\u00c3\u00a1\u00c2\u00bb\u00c2\u00ad l\u00c3\u0192\u00c2\u00bd. M\u00c3\u0192\u00c2\u00a3 giao d\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u00b9ch: "
						+ appTxId);
				dialog1.onOKbtnClick(new ResponseProcessingClick(this, dialog1));
				dialog1.show();
				break;
			}

			default: {
				// Any other ErrorCode is quoted in the message, and OK reports failure.
				loading.dismiss();
				MessageDialog dialog1 = new MessageDialog(
						owner, false, false);
				dialog1.setText("C\u00c3\u0192\u00c2\u00b3 l\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u201di trong qu\u00c3\u0192\u00c2\u00a1 tr\u00c3\u0192\u00c2\u00acnh x\u00c3\u00a1\u00c2\u00bb\u00c2\u00ad l\u00c3\u0192\u00c2\u00bd. M\u00c3\u0192\u00c2\u00a3 l\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u201di: " + ErrorCode_int);
				dialog1.onOKbtnClick(new ResponseDefaultClick(this, dialog1));
				dialog1.show();
			}
			}
		} catch (Exception e) {
			// Any exception inside the try lands here, whether from JSON parsing, integer parsing
			// or the nested SO6Wallet.show call. The handler shows a data-error message with
			// appTxId, and OK reports failure.
			loading.dismiss();

			MessageDialog dialog1 = new MessageDialog(
					owner, false, false);
			dialog1.setText("C\u00c3\u0192\u00c2\u00b3 l\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u201di trong qu\u00c3\u0192\u00c2\u00a1 tr\u00c3\u0192\u00c2\u00acnh x\u00c3\u00a1\u00c2\u00bb\u00c2\u00ad l\u00c3\u0192\u00c2\u00bd. M\u00c3\u0192\u00c2\u00a3 giao d\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u00b9ch: "
					+ appTxId
					+ ".\nL\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u201di d\u00c3\u00a1\u00c2\u00bb\u00c2\u00af li\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u00a1u");
			dialog1.onOKbtnClick(new ResponseExceptionClick(this, dialog1));
			dialog1.show();

			  System.out.println();
		}
	}
}
