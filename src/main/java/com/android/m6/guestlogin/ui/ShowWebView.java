/*
 * Opens a support web page in a dialog for a game role. show builds a WebView, signs the role
 * details and stored account values into a URL, and loads it. A spinner is shown on the first page
 * start and hidden on finish or error. Every piece of state is static, so each call to show
 * replaces the web view, the dialog and the close button used by the back key and close handlers.
 * The private constructor has to run after m_context is set, because it builds the close button
 * from that context.
 */
package com.android.m6.guestlogin.ui;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.model.nH;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.JsWebChromeClient;
import com.quadeno.mb.sdk.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShowWebView {

	public static final int WALLETRES_SUCCESS = 0;
	public static final int WALLETRES_FAILURE = 1;
	public static final int WALLETRES_CANCELLED = 2;
	public static final int WALLETRES_UNKNOWN = 3;
	/**
	 * Set to WALLETRES_UNKNOWN on every show; the code shown here never sets it to anything else.
	 */
	private static int m_walletRes;
	private static WebView m_webView = null;
	private static Context m_context = null;
	private static Dialog m_dialog = null;
	private static ImageView m_btnClose = null;
	private static LoadingDialog loading = null;

	/**
	 * All five role strings are trimmed, so none of them may be null.
	 */
	public static void show(Context context, String roleName, String level,
			String guild, String serverName, String roleId) {
		m_context = context;
		// The instance is thrown away; the call exists only to have the constructor fill
		// m_btnClose from m_context.
		new ShowWebView();
		m_walletRes = WALLETRES_UNKNOWN;

		// A back key press goes to returnCallBack, which closes the dialog, and returning true
		// stops the default back handling.
		m_webView = new WebView(context) {
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					returnCallBack();
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		m_webView.setVerticalScrollBarEnabled(false);
		m_webView.setWebChromeClient(new JsWebChromeClient());
		m_webView.setHorizontalScrollBarEnabled(false);
		m_webView.getSettings().setJavaScriptEnabled(true);

		// The spinner can be cancelled by the user, so a slow page does not block the screen.
		loading = new LoadingDialog(m_context, true, true);
		loading.setCancelable(true);
		m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// These values come from the stored support data; userId and accType go both into sig and
		// into the query.
		String accType = FileUtils.getLastestSupport(context, "accType");
		String token = FileUtils.getLastestSupport(context, "token");
		String userId = FileUtils.getLastestSupport(context, "userId");
		FileUtils.getLastestSupport(context, "channel");
		String url = "";

		String lang = "";
		try {
                // The sig input must hold the same values as the query. Role name, level, guild,
                // server and role id are trimmed in both places. The query URL-encodes the stored
                // and the caller's values.
                url = Constants.getURL(context)
                        + "?do=WebView.show&sig="
                        + (nH.a(new String[]{"#" + Constants.GAMEID(context)+"#", roleName.trim()+"#",
                                level.trim()+"#", guild.trim()+"#",
                                serverName.trim()+"#", userId+"#", accType+"#",
                                lang+"#", roleId.trim()+"#",
                                Constants.SECRETKEY_PAYMENT(context)}))
                        + "&token=" + Uri.encode(token) + "&accType=" + Uri.encode(accType)
                        + "&userId=" + Uri.encode(userId) + "&os=android" + "&packageName="
                        + context.getApplicationContext().getPackageName()
                        + "&deviceId="
                        + URLEncoder.encode(Build.MODEL, "UTF-8")
                        + "&rolename="
                        + URLEncoder.encode(roleName.trim(), "UTF-8")
                        + "&level="
                        + URLEncoder.encode(level.trim(), "UTF-8")
                        + "&guild="
                        + URLEncoder.encode(guild.trim(), "UTF-8")
                        + "&content" + "&serverid="
                        + URLEncoder.encode(serverName.trim(), "UTF-8")
					+ "&roleID="
                        + URLEncoder.encode(roleId.trim(), "UTF-8")
					+ "&gameID=" + Constants.GAMEID(context);
		} catch (UnsupportedEncodingException e) {
			// On this path url stays empty and loadUrl below receives "".
			e.printStackTrace();
		}
		m_webView.loadUrl(url);

		m_webView.setWebViewClient(new WebViewClient() {

			// Counts page starts so that the spinner appears only for the first page and not for
			// later navigation.
			int count = 0;

			// Returning false lets the WebView load every link itself inside the dialog.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (count++ == 0) {
					loading.show();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.e(errorCode + "", description);
				// On a host lookup error an inline page replaces the failed one,
				// and the spinner is left for onPageFinished of that page.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
					String errorHTML = "<html><body style='background: #fff;'><h1>"
							+ "Lỗi kết nối mạng. Vui lòng kiểm tra lại kết nối Wifi/3g"
							+ "</h1></body></html>";
					view.loadData(errorHTML, "text/html; charset=UTF-8", null);
				} else {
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
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				if (loading != null)
					loading.dismiss();
				super.onReceivedSslError(view, handler, error);

				// The load is cancelled after the SSL error; the spinner has already been
				// dismissed above.
				handler.cancel();
			}
		});

		// Raw screen pixels, used for the dialog size below.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		RelativeLayout.LayoutParams webVLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		m_webView.setLayoutParams(webVLayout);
		m_webView.requestLayout();

		RelativeLayout mContent = new RelativeLayout(context);
		mContent.addView(m_webView);

		ImageView mCloseButton = m_btnClose;
		mCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_dialog.dismiss();
			}
		});
		// The close button is 64 by 64 pixels, pinned to the top right. It is added after the web
		// view so it draws on top.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(64,
				64);
		layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mCloseButton.setLayoutParams(layout);
		mContent.addView(mCloseButton);

		Dialog dialog = null;
		// For a 1080x1920 screen the content is 1026 by 1785 pixels; 1785.6 is cut to 1785 by the
		// int cast.
		float w = width * 0.95f;
		float h = height * 0.93f;
		dialog = new Dialog(context,
				android.R.style.Theme_Holo_Dialog_NoActionBar);
		dialog.addContentView(mContent, new RelativeLayout.LayoutParams((int) w, (int) h));
		dialog.show();

		// m_dialog is assigned only after show returns. The close and back handlers need it, and
		// they can only run after this point.
		m_dialog = dialog;
	}

	private ShowWebView() {
		m_btnClose = new ImageView(m_context);
		m_btnClose
				.setImageResource(R.drawable.mto_customer_support_close);
	}

	/**
	 * Dismisses the most recent dialog; called only from the web view's back key handler.
	 */
	private static void returnCallBack() {
		m_dialog.dismiss();
		if (m_walletRes == WALLETRES_SUCCESS) {
		}
		if (m_walletRes == WALLETRES_FAILURE) {
		}
		if (m_walletRes != WALLETRES_UNKNOWN && m_walletRes == WALLETRES_CANCELLED) {
		}
	}
}
