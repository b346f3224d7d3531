/*
 * Shows a modal message with a single button that opens the stored url through an ACTION_VIEW
 * intent started from the given Activity. The text can be set before the dialog is shown, in which
 * case it is kept and applied in onCreate, or afterwards, in which case it goes straight to the
 * view. Only the four-argument constructor sets url, act and the button label that the click
 * handler and onCreate rely on.
 */
package com.android.m6.guestlogin.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadeno.mb.sdk.R;

public class DownloadDialog extends Dialog {
    private Activity act;
    private String url;
    private String btnName;
    private TextView txtvMessage;
    private Button btnOk;
    private String message;

    public DownloadDialog(Context context, Activity activity, String url, String name) {
        super(context);
        this.act = activity;
        this.url = url;
        // A null label falls back to "OK", so onCreate never passes a null to the button.
        if (name == null)
            this.btnName = "OK";
        else
            this.btnName = name;
    }

    protected DownloadDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DownloadDialog(Context context, int theme) {

        super(context, theme);
    }

    public void setText(int resId) {
        setText(getContext().getString(resId));
    }

    /**
     * txtvMessage stays null until onCreate runs, so text set before show() is kept in message and
     * applied there; text set later replaces the shown text directly.
     */
    public void setText(String message) {
        if (txtvMessage != null)
            txtvMessage.setText(message);
        else
            this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mto_payment_message_dialog);
        // Back and touches outside are both disabled, and the click handler never dismisses, so
        // the dialog stays on screen after the browser is launched.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        txtvMessage = (TextView) findViewById(R.id.payment_message_textview);
        btnOk = (Button) findViewById(R.id.payment_ok_button);
        btnOk.setText(btnName);
        if (message != null)
            txtvMessage.setText(message);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    act.startActivity(browserIntent);
                } catch (ActivityNotFoundException anfe) {
                    System.out.println();

                }
            }
        });
    }
}
