/*
 * Callback interface through which the wallet code reports how a payment ended: success, failure,
 * cancel or still processing.
 */
package vn.com.quadeno.so6wallet;

/**
 * The outcome of one wallet payment, reported to the listener given to SO6Wallet.initialize.
 */
public interface SO6WalletListener {
	void onWalletSuccess();

	void onWalletFailure();

	void onWalletCancelled();

	/**
	 * The payment was sent but the server has not confirmed it yet.
	 */
	void onWalletProcessing();
}
