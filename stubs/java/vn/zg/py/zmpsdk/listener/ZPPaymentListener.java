// Stand-in for the billing SDK's payment callback: the outcome of one ZmpService.py call.
package vn.zg.py.zmpsdk.listener;

public interface ZPPaymentListener {
    /** The order was charged. */
    int RESULT_SUCCESS = 1;
    /** The order was not charged. */
    int RESULT_FAIL = -1;
    /** The charge was sent but its outcome is not known yet. */
    int RESULT_PROCESSING = 0;

    void onComplete(int result);
}
