/*
 * Shows a non-cancelable message with Retry and Cancel buttons. Each button forwards to the
 * matching method of the static BaseActivity.permissionlistener and then dismisses the dialog.
 * Text set before show() is stored and applied in onCreate, so setText works at any time. The
 * listener has to be assigned before a button is pressed.
 */
package com.android.m6.guestlogin.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.m6.guestlogin.BaseActivity;
import com.quadeno.mb.sdk.R;

public class PermissionDialog extends Dialog {

    private Button btnRetry, btnCancel;
    private TextView txtvMessage;
    private String message;

    public PermissionDialog(Context context) {
        super(context);
    }

    public PermissionDialog(Context context, int theme) {
        super(context, theme);
    }

    protected PermissionDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setText(int resId) {
        setText(getContext().getString(resId));
    }

    /**
     * Until onCreate has found the view, text is only stored in message; after that it is written
     * to the view directly.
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
        setContentView(R.layout.mto_permission_popup_activity);
        // Back and outside touches are disabled and onBackPressed is not overridden, so one of the
        // two buttons is the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        txtvMessage = (TextView) findViewById(R.id.payment_message_textview);
        if (message != null)
            txtvMessage.setText(message);

        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnCancel  = (Button) findViewById(R.id.btnCancel);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener runs before dismiss, while the dialog is still showing, so a
                // listener that shows another dialog does so on top of this one.
                BaseActivity.permissionlistener.onRetry();
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.permissionlistener.onCancel();
                dismiss();
            }
        });
    }

}
