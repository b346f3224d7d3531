/*
 * Shows a near-full-screen dialog whose WebView loads a support page, with a close button in its
 * top-right corner. The page URL combines stored login values read through FileUtils with the
 * caller's role fields. Every field is static, so each call to show replaces the previous call's
 * view, dialog, button and spinner. The private constructor only builds the shared close button
 * and reads m_context, so show must set m_context before calling it. A spinner shows on the first
 * page start and is dismissed when a page finishes or a load fails; the close button and the back
 * key both dismiss the dialog and restore the listbutton buttons.
 */
package vn.com.quadeno.eventbutton;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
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

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.JsWebChromeClient;
import com.quadeno.mb.sdk.R;

import java.util.List;

public class CustomerSupport2 {
	public static final int WALLETRES_SUCCESS = 0;
	public static final int WALLETRES_FAILURE = 1;
	public static final int WALLETRES_CANCELLED = 2;
	public static final int WALLETRES_UNKNOWN = 3;
	/**
	 * Reset to WALLETRES_UNKNOWN by each show; returnCallBack branches on it.
	 */
	private static int m_walletRes;
	private static WebView m_webView = null;
	private static Context m_context = null;
	private static Dialog m_dialog = null;
	private static ImageView m_btnClose = null;
	private static LoadingDialog loading = null;

	public static void show(Context context, String roleName, String level,
							String guild, String content, String serverID, final List<ImageButton> listbutton) {
		m_context = context;
		// The new instance is discarded; only the constructor's side effect of filling m_btnClose
		// matters, which is why this line follows the m_context assignment.
		new CustomerSupport2();
		m_walletRes = WALLETRES_UNKNOWN; // default
		// back key closes the dialog
		m_webView = new WebView(context) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean bRet;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					// Like the close button, the back key dismisses the dialog and restores
					// listbutton.
					returnCallBack();
					for (int i = 0; i < listbutton.size(); i++) {
						ImageButton imageButton = listbutton.get(i);
						imageButton.setAlpha(1.0f);
						imageButton.setVisibility(View.VISIBLE);
					}
					bRet = true;
				} else {
					bRet = super.onKeyDown(keyCode, event);
				}
				return bRet;
			}
		};

		m_webView.setVerticalScrollBarEnabled(false);
		m_webView.setWebChromeClient(new JsWebChromeClient());
		m_webView.setHorizontalScrollBarEnabled(false);
		m_webView.getSettings().setJavaScriptEnabled(true);

		loading = new LoadingDialog(m_context, true, true);
		loading.setCancelable(true);

		String url;
		m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		String accType = FileUtils.getLastestSupport(context, "accType");
		String token = FileUtils.getLastestSupport(context, "token");
		String userId = FileUtils.getLastestSupport(context, "userId");

		// Stored login values and the caller's role fields are URL-encoded.
		url = Constants.getURL(context) + "/?do=Cskh.show";
		url += "&token=" + Uri.encode(token);
		url += "&accType=" + Uri.encode(accType);
		url += "&userId=" + Uri.encode(userId);
		url += "&os=android";
		url += "&packageName=" + context.getApplicationContext().getPackageName();
		url += "&deviceId=" + Uri.encode(Build.MODEL);

		url += "&rolename=" + Uri.encode(roleName);
		url += "&level=" + Uri.encode(level);
		url += "&guild=" + Uri.encode(guild);
		url += "&content=" + Uri.encode(content);
		url += "&serverid=" + Uri.encode(serverID);

		m_webView.loadUrl(url);

		m_webView.setWebViewClient(new WebViewClient() {
			// Counts page starts for this client, so only the first load shows the spinner. For
			// example, the first start sees 0 and shows it; a redirect or the local error page
			// sees 1 or more and does not.
			int count = 0;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every URL itself, with no links handed to
				// other apps.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				if (count++ == 0)
					loading.show();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				Log.e(String.valueOf(errorCode),description);
				// On a host lookup error a local page replaces the failed one, and
				// its onPageFinished dismisses the spinner.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
					String summary = "<html><body style='background: #fff;'><h1>L\u00e1\u00bb\u2014i k\u00e1\u00ba\u00bft n\u00e1\u00bb\u2018i m\u00e1\u00ba\u00a1ng. Vui l\u00c3\u00b2ng ki\u00e1\u00bb\u0192m tra l\u00e1\u00ba\u00a1i k\u00e1\u00ba\u00bft n\u00e1\u00bb\u2018i Wifi/3g</h1></body></html>";
					view.loadData(summary, "text/html; charset=UTF-8", null);
				} else {
					// Other errors get no replacement page, so no onPageFinished from a new page
					// is relied on and the spinner is dismissed here.
					if (loading != null)
						loading.dismiss();
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loading != null)
					loading.dismiss();
				super.onPageFinished(view, url);

			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if (loading != null)
					loading.dismiss();
				super.onReceivedSslError(view, handler, error);
				// Cancelling the handler stops the page with the certificate error from loading;
				// the spinner was already dismissed above.
				handler.cancel();
			}

		});

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// Display size in pixels, used below to size the dialog.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		android.widget.RelativeLayout.LayoutParams webLayout = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		m_webView.setLayoutParams(webLayout);
		m_webView.requestLayout();

		RelativeLayout mContent = new RelativeLayout(context);
		mContent.addView(m_webView);

		// The button built by the constructor during this show call, so each dialog gets a fresh
		// view.
		ImageView mCloseButton = m_btnClose;
		mCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses m_dialog directly; unlike the back key, this path does not go through
				// returnCallBack.
				m_dialog.dismiss();

				for (int i = 0; i < listbutton.size(); i++) {
					ImageButton imageButton = listbutton.get(i);
					imageButton.setAlpha(1.0f);
					imageButton.setVisibility(View.VISIBLE);
				}
			}
		});

		// A 64x64 pixel button pinned top-right; it is added after the WebView, so it is drawn
		// above the page.
		RelativeLayout.LayoutParams lpcloseBtn = new RelativeLayout.LayoutParams(64, 64);
		lpcloseBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpcloseBtn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mCloseButton.setLayoutParams(lpcloseBtn);
		mContent.addView(mCloseButton);

		// For example, a 1080x1920 display gives 1026 x 1785.6, and the int casts below truncate
		// the height to 1785.
		float dialogWidth = width * 0.95f;
		float dialogHeight = height * 0.93f;

		Dialog dialog = new Dialog(context,
				android.R.style.Theme_Holo_Dialog_NoActionBar);

		dialog.addContentView(mContent, new RelativeLayout.LayoutParams((int) dialogWidth,
				(int) dialogHeight));
		dialog.show();
		// Stored only after show; the close listener and returnCallBack read m_dialog, so they
		// depend on this line having run.
		m_dialog = dialog;
	}

	private CustomerSupport2(){
		m_btnClose = new ImageView(m_context);
		m_btnClose.setImageResource(R.drawable.mto_customer_support_close);
	}

	/**
	 * Dismisses the current dialog and then checks m_walletRes; it needs show to have set
	 * m_dialog.
	 */
	private static void returnCallBack(){
		m_dialog.dismiss();
		if(m_walletRes == WALLETRES_SUCCESS){

		}
		if(m_walletRes == WALLETRES_FAILURE){

		}
		if( m_walletRes == WALLETRES_UNKNOWN){

		}
		else if( m_walletRes == WALLETRES_CANCELLED){

		}
	}
}
