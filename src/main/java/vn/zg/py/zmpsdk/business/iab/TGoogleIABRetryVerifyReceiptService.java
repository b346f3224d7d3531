/*
 * Re-verifies Google billing receipts kept in the local database, one per minute, until none
 * remain. On creation it posts a runnable to its handler. Each run reads all stored receipts and
 * verifies the first in RETRY_FROM_DATABASE mode. Once the listener reports back, the same
 * runnable is queued again. An empty database stops the service.
 */
package vn.zg.py.zmpsdk.business.iab;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

import vn.zg.py.zmpsdk.data.sqllite.GoogleIABReceiptDataSource;
import vn.zg.py.zmpsdk.entity.enumeration.EVerifyReceiptMode;
import vn.zg.py.zmpsdk.entity.google.DGoogleIabReceipt;
import vn.zg.py.zmpsdk.listener.ZPGoogleIABRetryVerifyReceiptListener;
import vn.zg.py.zmpsdk.utils.Log;

public class TGoogleIABRetryVerifyReceiptService extends Service {
	private String TAG = TGoogleIABRetryVerifyReceiptService.class.getName();
	/**
	 * Created with the service, so it is bound to the main thread; every retry run is queued here.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate()");
		final TGoogleIABRetryVerifyReceiptService service = this;
		mHandler.post(new Runnable() {
			public void run() {
				List<DGoogleIabReceipt> receipts = new GoogleIABReceiptDataSource(service).getAll();
				if (receipts != null && receipts.size() > 0) {
					DGoogleIabReceipt receipt = receipts.get(0);
					// Inside the anonymous Runnable, this is the runnable itself, so the listener
					// can queue the same work again.
					final Runnable retryRunnable = this;
					TGoogleIABVerifyReceiptTask task = new TGoogleIABVerifyReceiptTask(service, receipt.appID, receipt.receipt, receipt.signature,
							receipt.zmpTransID, receipt.payload, EVerifyReceiptMode.RETRY_FROM_DATABASE, new ZPGoogleIABRetryVerifyReceiptListener() {
								@Override
								public void retryVerifyReceiptFail() {
									Log.i(TAG, "retry-fail");
									// Success and failure both wait 60000 ms; the next run then
									// takes whichever receipt is first in the database at that
									// time.
									mHandler.postDelayed(retryRunnable, 60 * 1000); // 1 phút
								}

								@Override
								public void retryVerifyReceiptSuccess() {
									Log.i(TAG, "retry-susscess");
									mHandler.postDelayed(retryRunnable, 60 * 1000); // 1 phút
								}
							});
					task.execute();
				} else {
					Log.i(TAG, "stopSelf() : stop service");
					stopSelf();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending delayed run so no retry touches the database after the service is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		Log.i(TAG, "onDestroy()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand() : service starting");
		// START_STICKY asks the system to recreate the service if its process is killed, and
		// onCreate then starts the loop again.
		return START_STICKY;
	}
}
