package com.android.m6.guestlogin.ui;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.utils.JsWebChromeClient;
import com.quadeno.mb.sdk.R;

import vn.com.quadeno.corelogin.data.BaseSeaLogin2;

public class GrossPromotion {
	public static final int WALLETRES_SUCCESS 	= 0;
	public static final int WALLETRES_FAILURE 	= 1;
	public static final int WALLETRES_CANCELLED = 2;
	public static final int WALLETRES_UNKNOWN 	= 3;
	
	public static final int PROMOTION_CANCEL	= 0;
	
	/**
	 * Every close path sets this to PROMOTION_CANCEL before calling returnCallBack.
	 */
	private static int      mPromotionResult;
	private static WebView 	m_webView = null;
	private static Context 	m_context = null;
	private static Dialog	m_dialog = null;
	/**
	 * After show, dialog and m_dialog point to the same Dialog. returnCallBack clears only dialog.
	 */
	private static Dialog   dialog = null;
	private static String	url = null;
	private static int		m_walletRes;
	private static ImageView m_btnClose = null;
	public static  String registerCallBack="";
	
	
	private GrossPromotion(){
		// The ImageView is built from m_context, so the context must be set before construction,
		// as show does.
		m_btnClose = new ImageView(m_context);
		m_btnClose.setImageResource(R.drawable.mto_customer_support_close);
	}

    @SuppressLint("ResourceAsColor")
	public static void show(Context context, String _url) {
		m_context = context;
		// The instance is thrown away. It is created only so that it replaces m_btnClose.
		new GrossPromotion();
		url = _url;
		m_walletRes = WALLETRES_UNKNOWN;
		
		m_webView = new WebView(context){
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
			        boolean handled = true;
			        if (event.getAction() == KeyEvent.ACTION_DOWN) {
    			            switch (keyCode) {
    			            case KeyEvent.KEYCODE_BACK:
									mPromotionResult = PROMOTION_CANCEL;
								    returnCallBack();
    			    				break;
    			            default:
    			            	handled = super.onKeyDown(keyCode, event);
    			                break;
    			            }
    			    } else {
    			            handled = super.onKeyDown(keyCode, event);
    			    }
    			        
    			    return handled;
			}
		};
		m_webView.setVerticalScrollBarEnabled(false);		
		m_webView.setWebChromeClient(new JsWebChromeClient());		
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.setHorizontalScrollBarEnabled(false);
		m_webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );

		// Cache, form data and history are cleared, so each show starts with empty WebView state.
		m_webView.clearCache( true );
		m_webView.clearFormData();
		m_webView.clearHistory();
		
		// The same loading dialog is shown on every page start and hidden when a page finishes or
		// fails.
		final LoadingDialog loading = new LoadingDialog(m_context, true, true);
		loading.setCancelable(true);
		m_webView.loadUrl(url);
		m_webView.setWebViewClient(new WebViewClient(){
			int count = 0;
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning true means this client handled the URL, so the close scheme and URLs
            	// with the https play.google.com prefix never load inside the WebView. Such a
            	// store link is passed to an outside activity, and if no activity can take it,
            	// nothing happens. Any other URL returns false and loads normally.
            	boolean result = true;
            	if(url.startsWith("mto://close")) {
					mPromotionResult = PROMOTION_CANCEL;
            		returnCallBack();
            	} else if(url.startsWith("https://play.google.com")) {
            		try {
					    Intent browserIntent = new Intent(
							    Intent.ACTION_VIEW,
							    Uri.parse(url));
					    m_context.startActivity(browserIntent);
            		} catch (ActivityNotFoundException anfe) {
            		  System.out.println();
            		}
            	} else {
            		result = false;
            	}

                return result;
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	loading.show();
        		count++;
            }

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A failed host lookup replaces the page with an inline notice and leaves the
				// spinner to the page callbacks. Any other error hides the spinner here and falls
				// back to the default handling.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP){
					String summary = "<html><body style='background: #fff;'><h1>Lỗi kết nối mạng. Vui lòng kiểm tra lại kết nối Wifi/3g</h1></body></html>";
				      view.loadData(summary, "text/html; charset=UTF-8", null);
				}else{
					loading.dismiss();
					super.onReceivedError(view, errorCode, description, failingUrl);	
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				loading.dismiss();
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// On an SSL error the spinner is hidden and the load is always cancelled, so such
				// a page is never shown.
				loading.dismiss();
				super.onReceivedSslError(view, handler, error);
				handler.cancel();
			}
		});
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// These are the raw display pixels, and the dialog size below is derived from them.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		//Change the WebLayout from webParams
		m_webView.setLayoutParams(webParams);
		m_webView.requestLayout();

		//Dialog
		RelativeLayout mContent = new RelativeLayout(context);
		mContent.addView(m_webView);

		// Close Button        
		final ImageView mCloseButton = m_btnClose;
		mCloseButton.setScaleType(ImageView.ScaleType.CENTER);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPromotionResult = PROMOTION_CANCEL;
				if (loading != null) {
					loading.dismiss();
				}
				returnCallBack();
			}
		});
		final float scale = context.getResources().getDisplayMetrics().density;
		// This turns 5dp into pixels with rounding. At density 2.0 it gives (int)(10 + 0.5) = 10,
		// and at 1.5 it gives (int)(7.5 + 0.5) = 8.
		int padding_5dp = (int) (5 * scale + 0.5f);
		int size = (int) context.getResources().getDimension(R.dimen.close_image_webview);

		RelativeLayout.LayoutParams closeBtnLayout = new RelativeLayout.LayoutParams(size, size);
		// The button is pinned top-right. It was added after the WebView, so it is drawn on top of
		// it.
		closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeBtnLayout.setMargins(padding_5dp, padding_5dp, padding_5dp, padding_5dp);
		mCloseButton.setLayoutParams(closeBtnLayout);
		mContent.addView(mCloseButton);

		// Display        
		float w = (width * 0.95f);
		float h = (height * 0.93f);

		// Create the dialog
		dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		// Add content
		dialog.addContentView(mContent, new RelativeLayout.LayoutParams((int)w, (int)h));
		// Show the dialog
		dialog.show();
		m_dialog = dialog;
	}
	
	/**
	 * Dismisses the shared dialog, clears the dialog field, then tells
	 * BaseSeaLogin2.promotionListener that the promotion was cancelled. Any exception along the
	 * way is caught and only printed, so the listener is not called if an earlier step throws.
	 */
	private static void returnCallBack() {
			try {
				if(dialog.isShowing() || dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				m_dialog.dismiss();
				BaseSeaLogin2.promotionListener.onCancel();
 			} catch (Exception e) {
				System.out.println("returnCallBack in GrossPromotion has error occured");
			}
	}
	
}
