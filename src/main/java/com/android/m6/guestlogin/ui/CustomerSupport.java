/*
 * Opens a support web page in a WebView inside a Dialog that covers most of the screen. show
 * builds the page URL from the stored account values, the caller's role details and a timestamp,
 * while LoadWebView opens a URL it is given with the same dialog setup. Both work through static
 * fields: each call sets m_context, then the private constructor builds the close button from it,
 * then a new WebView, loading dialog and Dialog replace the previous ones. The back key and the
 * close button both dismiss whichever dialog m_dialog holds at that moment. The WebViewClient
 * shows the loading dialog on the first page start and hides it when a page finishes or an error
 * arrives.
 */
package com.android.m6.guestlogin.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class CustomerSupport {
    /**
     * Static fields shared by show and LoadWebView; each call overwrites them, so after a call
     * they refer to that call's views and dialog.
     */
    private static WebView m_webView = null;
    private static Context m_context = null;
    private static Dialog m_dialog = null;
    private static ImageView m_btnClose = null;
    private static LoadingDialog loading = null;

    /**
     * Reset to WALLETRES_UNKNOWN at the start of each show or LoadWebView call.
     */
    private static int m_walletRes;

    public final static int WALLETRES_SUCCESS   = 0;
    public final static int WALLETRES_FAILURE   = 1;
    public final static int WALLETRES_CANCELLED = 2;
    public final static int WALLETRES_UNKNOWN   = 3;

    @SuppressWarnings("deprecation")
    public static void show(Context context, String RoleName, String Level, String Guild, String Content,
            String ServerID) {
        // Each of the five caller values becomes "" when it is null, empty, or the text "null" in
        // any letter case, so a Level of "NULL" is sent as an empty level= parameter rather than
        // as the word.
        if (TextUtils.isEmpty(RoleName)||RoleName.equalsIgnoreCase("null")) {
        	RoleName = "";
        }
        if (TextUtils.isEmpty(Level)||Level.equalsIgnoreCase("null")) {
        	Level = "";
        }
        if (TextUtils.isEmpty(Guild)||Guild.equalsIgnoreCase("null")) {
        	Guild = "";
        }
        if (TextUtils.isEmpty(Content)||Content.equalsIgnoreCase("null")) {
        	Content = "";
        }
        if (TextUtils.isEmpty(ServerID)||ServerID.equalsIgnoreCase("null")) {
        	ServerID = "";
        }
        // m_context must be set before the constructor runs, because the constructor builds
        // m_btnClose from it; the new instance itself is discarded and only its effect on
        // m_btnClose is kept.
        m_context = context;
        new CustomerSupport();

        m_walletRes = WALLETRES_UNKNOWN;

        // A WebView subclass so that a back key press dismisses the dialog through returnCallBack
        // and is consumed; other keys, and back key events that are not ACTION_DOWN, fall through
        // to the default handling.
        m_webView =  new WebView(context){
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        returnCallBack();
                        return true;
                    }

                }
                return super.onKeyDown(keyCode, event);
            }
        };

        m_webView.setVerticalScrollBarEnabled(false); // This is disable scroll
        m_webView.setWebChromeClient(new JsWebChromeClient());
        m_webView.setHorizontalScrollBarEnabled(false); // This is disable scroll
        m_webView.getSettings().setJavaScriptEnabled(true);
        // A fresh, cancelable loading dialog for each call; the WebViewClient below shows and
        // dismisses it.
        loading = new LoadingDialog(m_context, true, true);
        loading.setCancelable(true);
        m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String accType ="";
        String token ="";
        String userId ="";
        // Each stored value is read through FileUtils and used only when non-empty; otherwise the
        // local keeps "".
        if (!TextUtils.isEmpty(FileUtils.getLastestSupport(context, "accType"))) {
        	accType = FileUtils.getLastestSupport(context, "accType");
        }
        if (!TextUtils.isEmpty(FileUtils.getLastestSupport(context, "token"))) {
        	token = FileUtils.getLastestSupport(context, "token");
        }
        if (!TextUtils.isEmpty(FileUtils.getLastestSupport(context, "userId"))) {
        	userId = FileUtils.getLastestSupport(context, "userId");
        }
        // Timestamp in whole seconds: 1234567890 ms divided by 1000 gives 1234567.
        String ts = String.valueOf(System.currentTimeMillis()/1000);
        // userId, accType and ts, in that order, are passed to nH.a and its result is sent as sig,
        // so the same ts string goes into both the sig input and the ts parameter.
        String sig  = nH.a(new String[]{userId,accType,ts});
        // User, account, device and caller values pass through Uri.encode; packageName, sig, ts
        // and gameID are appended as they are.
        String url = Constants.getURL(context)+"/?do=Cskh.show"
                +"&token="+Uri.encode(token)+"&accType="+Uri.encode(accType)
                +"&userId="+ Uri.encode(userId)+"&os=android"+"&packageName="+context.getApplicationContext().getPackageName()
                +"&deviceId="+Uri.encode(Build.MODEL)
                +"&rolename="+Uri.encode(RoleName)
                +"&level="+Uri.encode(Level)
                +"&guild="+Uri.encode(Guild)
                +"&content="+Uri.encode(Content)
                +"&serverid="+Uri.encode(ServerID)
                +"&sig="+sig+"&ts="+ts+"&gameID="+Constants.GAMEID(context)
                ;
        m_webView.loadUrl(url);

        m_webView.setWebViewClient(new WebViewClient() {
            // Page-start counter kept per client, so the loading dialog appears only for the first
            // page start and not for later navigations in the same view.
            int count =0;
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return false;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (count++ == 0) {
                    loading.show();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(String.valueOf(errorCode), description);
                // On a host lookup error an inline notice replaces the page, and
                // the loading dialog is left to onPageFinished.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    //HOST_LOOKUP (Có thể không có internet)
                    String summary = "<html><body style='background: #fff;'><h1>Lỗi kết nối mạng. Vui lòng kiểm tra lại kết nối Wifi/3g</h1></body></html>";
                    view.loadData(summary, "text/html; charset=UTF-8", null);
                } else {
                    if (loading != null) {
                        loading.dismiss();
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for each finished page, including the inline notice loaded after a host
                // lookup error, which is how that case hides the loading dialog.
                if (loading != null) {
                    loading.dismiss();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (loading != null) {
                    loading.dismiss();
                }
                super.onReceivedSslError(view, handler, error);
                // cancel() stops the load instead of going on past the certificate error.
                handler.cancel();
            }
        });
        WindowManager wm1 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display size in pixels, used below to size the dialog content.
        int width = wm1.getDefaultDisplay().getWidth();
        int height = wm1.getDefaultDisplay().getHeight();
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_webView.setLayoutParams(webParams);

        m_webView.requestLayout();

        RelativeLayout mContent = new RelativeLayout(context);
        // The WebView is added first so that the close button, added after it, is drawn on top.
        mContent.addView(m_webView);
        // Our close button
        ImageView mCloseButton = m_btnClose;
        mCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
        // The listener reads m_dialog when clicked, and by then it holds the dialog assigned at
        // the end of this method.
        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_dialog.dismiss();
            }
        });

        // A 64 by 64 pixel button pinned to the top right corner of the content.
        RelativeLayout.LayoutParams closeBtnLayout = new RelativeLayout.LayoutParams(64, 64);
        closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCloseButton.setLayoutParams(closeBtnLayout);
        mContent.addView(mCloseButton);

        // Content takes 95% of the display width and 93% of its height: a 1080 by 1920 display
        // gives 1026 by 1785 once the int casts drop the fractions.
        float w = width * 0.95F;
        float h = height * 0.93F;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        dialog.addContentView(mContent, new RelativeLayout.LayoutParams((int) w, (int) h));
        dialog.show();
        // Kept so that returnCallBack and the close button can dismiss this dialog later.
        m_dialog = dialog;
    }

    /**
     * Private: instances are created only inside show and LoadWebView, to rebuild m_btnClose with
     * the current m_context.
     */
    private CustomerSupport() {

        m_btnClose = new ImageView(m_context);
        m_btnClose.setImageResource(R.drawable.mto_customer_support_close);
    }
    @SuppressWarnings("deprecation")
    public static void LoadWebView(Context context, String url) {

        m_context = context;
        // As in show, m_context is set first because the constructor needs it.
        new CustomerSupport();

        m_walletRes = WALLETRES_UNKNOWN;

        m_webView =  new WebView(context){
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        returnCallBack();
                        return true;
                    }

                }
                return super.onKeyDown(keyCode, event);
            }
        };

        m_webView.setVerticalScrollBarEnabled(false); // This is disable scroll
        m_webView.setWebChromeClient(new JsWebChromeClient());
        m_webView.setHorizontalScrollBarEnabled(false); // This is disable scroll
        m_webView.getSettings().setJavaScriptEnabled(true);
        loading = new LoadingDialog(m_context, true, true);
        loading.setCancelable(true);
        m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        FileUtils.getLastestSupport(context, "accType");
        FileUtils.getLastestSupport(context, "token");
        FileUtils.getLastestSupport(context, "userId");

        m_webView.loadUrl(url);

        m_webView.setWebViewClient(new WebViewClient() {
            // Per-client counter, as in show: the loading dialog appears for the first page start
            // only.
            int count =0;
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return false;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (count++ == 0) {
                    loading.show();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(String.valueOf(errorCode), description);
                // Same handling as show: a host lookup error loads the inline notice, whose finish
                // hides the loading dialog; any other error hides it here.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    //HOST_LOOKUP (Có thể không có internet)
                    String summary = "<html><body style='background: #fff;'><h1>Lỗi kết nối mạng. Vui lòng kiểm tra lại kết nối Wifi/3g</h1></body></html>";
                    view.loadData(summary, "text/html; charset=UTF-8", null);
                } else {
                    if (loading != null) {
                        loading.dismiss();
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loading != null) {
                    loading.dismiss();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (loading != null) {
                    loading.dismiss();
                }
                super.onReceivedSslError(view, handler, error);
                handler.cancel();
            }
        });
        WindowManager wm1 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm1.getDefaultDisplay().getWidth();
        int height = wm1.getDefaultDisplay().getHeight();
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_webView.setLayoutParams(webParams);

        m_webView.requestLayout();

        RelativeLayout mContent = new RelativeLayout(context);
        mContent.addView(m_webView);
        // Our close button
        ImageView mCloseButton = m_btnClose;
        mCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_dialog.dismiss();
            }
        });

        RelativeLayout.LayoutParams closeBtnLayout = new RelativeLayout.LayoutParams(64, 64);
        closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCloseButton.setLayoutParams(closeBtnLayout);
        mContent.addView(mCloseButton);

        // Same 95% by 93% sizing as in show.
        float w = width * 0.95F;
        float h = height * 0.93F;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        dialog.addContentView(mContent, new RelativeLayout.LayoutParams((int) w, (int) h));
        dialog.show();

        m_dialog = dialog;
    }

    /**
     * Called from the back key handling of both WebViews; dismisses whichever dialog the latest
     * show or LoadWebView call stored.
     */
    private static void returnCallBack() {

        m_dialog.dismiss();
    }
}
