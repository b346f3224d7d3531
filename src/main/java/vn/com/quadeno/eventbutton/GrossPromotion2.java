package vn.com.quadeno.eventbutton;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.utils.JsWebChromeClient;
import com.quadeno.mb.sdk.R;

import java.util.List;

public class GrossPromotion2 {
	/**
	 * Shares the value 0 with WALLETRES_SUCCESS but is stored in mPromotionResult, not
	 * m_walletRes.
	 */
	public static final int PROMOTION_CANCEL = 0;
	public static final int WALLETRES_SUCCESS = 0;
	public static final int WALLETRES_FAILURE = 1;
	public static final int WALLETRES_CANCELLED = 2;
	public static final int WALLETRES_UNKNOWN = 3;
	private static int m_walletRes;
	/**
	 * Set to PROMOTION_CANCEL by the close handler.
	 */
	private static int mPromotionResult;
	private static WebView m_webView = null;
	private static Context m_context = null;
	private static Dialog m_dialog = null;
	private static String url = null;
	private static ImageView m_btnClose = null;
	private static LoadingDialog loading = null;

	public static void show(Context context, String _url, final List<ImageButton> listbutton) {
		m_context = context;
		// The instance is discarded; the constructor only fills m_btnClose using m_context, so
		// m_context must be assigned first.
		new GrossPromotion2();
		url = _url;
		m_walletRes = WALLETRES_UNKNOWN; // default
		// back key closes the dialog
		m_webView = new WebView(context) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean bRet;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					// Closes as the close button does, which also restores listbutton.
					m_btnClose.performClick();
					bRet = true;
				} else {
					bRet = super.onKeyDown(keyCode, event);
				}
				return bRet;
			}
		};

		m_webView.setVerticalScrollBarEnabled(false);
		m_webView.setWebChromeClient(new JsWebChromeClient());
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.setHorizontalScrollBarEnabled(false);
		m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		loading = new LoadingDialog(m_context, true, true);
		loading.setCancelable(true);

		m_webView.loadUrl(url);

		m_webView.setWebViewClient(new WebViewClient() {
			// Only the first page start (count 0) shows the spinner; later starts, such as
			// redirects or the local error page, do not.
			int count = 0;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean bRet = false;
				// The page closes the dialog by navigating to this scheme, as the close button does,
				// and the WebView does not load it.
				if(url.startsWith("mto://close")){
					m_btnClose.performClick();
					bRet = true;
				} else if (url.startsWith("https://play.google.com")){
					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						m_context.startActivity(browserIntent);
					} catch (ActivityNotFoundException anf) {
						System.out.println();
					}
					bRet = true;
				}
				return bRet;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				if (count++ == 0)
					loading.show();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				// Every error dismisses the spinner first, whether or not a replacement page
				// follows.
				if (loading != null)
					loading.dismiss();
				// Only a host lookup error is replaced with a local
				// page. The spinner was already dismissed above.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
					String summary = "<html><body style='background: #fff;'><h1>L\u00e1\u00bb\u2014i k\u00e1\u00ba\u00bft n\u00e1\u00bb\u2018i m\u00e1\u00ba\u00a1ng. Vui l\u00c3\u00b2ng ki\u00e1\u00bb\u0192m tra l\u00e1\u00ba\u00a1i k\u00e1\u00ba\u00bft n\u00e1\u00bb\u2018i Wifi/3g</h1></body></html>";
					view.loadData(summary, "text/html; charset=UTF-8", null);
				} else {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loading != null)
					loading.dismiss();
			}

			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				if (loading != null)
					loading.dismiss();
				super.onReceivedSslError(view, handler, error);
				// Cancelling the handler stops the page with the certificate error from loading.
				handler.cancel();
			}

		});

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		android.widget.RelativeLayout.LayoutParams webLayout = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		m_webView.setLayoutParams(webLayout);
		m_webView.requestLayout();

		RelativeLayout mContent = new RelativeLayout(context);
		mContent.addView(m_webView);

		ImageView mCloseButton = m_btnClose;
		mCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorded before the dialog closes, whichever route triggered the click.
				mPromotionResult = PROMOTION_CANCEL;
				if(loading != null)
					loading.dismiss();

				returnCallBack();

				for (int i = 0; i < listbutton.size(); i++) {
					ImageButton img = listbutton.get(i);
					img.setAlpha(1.0f);
					img.setVisibility(View.VISIBLE);
				}
			}
		});
		// A 64x64 pixel button pinned top-right; it is drawn over the WebView because it is added
		// after it.
		RelativeLayout.LayoutParams lpcloseBtn = new RelativeLayout.LayoutParams(64, 64);
		lpcloseBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpcloseBtn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mCloseButton.setLayoutParams(lpcloseBtn);
		mContent.addView(mCloseButton);

		// For example, 1080x1920 pixels gives a dialog of 1026 by 1785 after the int casts
		// truncate 1785.6.
		float dialogWidth = width * 0.95f;
		float dialogHeight = height * 0.93f;

		Dialog dialog = new Dialog(context,
				android.R.style.Theme_Holo_Dialog_NoActionBar);

		dialog.addContentView(mContent, new RelativeLayout.LayoutParams((int) dialogWidth,
				(int) dialogHeight));

		dialog.show();

		// Assigned only after show; returnCallBack dismisses this field, so a close before this
		// line would find it null.
		m_dialog = dialog;
	}

	private GrossPromotion2() {
		m_btnClose = new ImageView(m_context);
		m_btnClose.setImageResource(R.drawable.mto_customer_support_close);
	}
	/**
	 * Only dismisses the dialog; restoring the buttons is left to the close listener that calls
	 * it.
	 */
	private static void returnCallBack() {
		m_dialog.dismiss();
	}
}
