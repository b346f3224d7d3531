// Stand-in for the billing SDK's payment service. It charges nothing: every order ends unpaid
// (RESULT_FAIL) unless a test has called setPaidForTest(true), or ends processing (charge sent,
// outcome not known yet) after setProcessingForTest(true). The result reaches the listener on the
// main looper, as the billing service's answer would.
package vn.zg.py.zmpsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import vn.zg.py.zmpsdk.entity.ZPPtInfo;
import vn.zg.py.zmpsdk.listener.ZPPaymentListener;

public class ZmpService {
    private static boolean paidForTest = false;
    private static boolean processingForTest = false;

    /** For tests only: true makes every later signed order with a positive amount end paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** For tests only: true makes every later order end processing; it wins over paid. */
    public static void setProcessingForTest(boolean processing) {
        processingForTest = processing;
    }

    public static void py(Activity activity, ZPPtInfo info, final ZPPaymentListener listener) {
        final int result = processingForTest ? ZPPaymentListener.RESULT_PROCESSING
                : paidForTest && info.amount > 0 && !TextUtils.isEmpty(info.mac)
                ? ZPPaymentListener.RESULT_SUCCESS : ZPPaymentListener.RESULT_FAIL;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result);
            }
        });
    }
}
