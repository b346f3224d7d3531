/*
 * A non-cancelable dialog that shows a message and two buttons, each of which simply dismisses it.
 * Text can be supplied before or after the dialog is created. setText keeps it in a field until
 * onCreate has found the TextView, and after that it writes to the view directly.
 */
package com.android.m6.guestlogin.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadeno.mb.sdk.R;

public class ForceMappingDiaLog extends Dialog {

    private TextView txtvMessage;
    private Button btnMapping;
    private Button btnContinue;
    private String message;

    public ForceMappingDiaLog(Context context) {
        super(context);
    }

    protected ForceMappingDiaLog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ForceMappingDiaLog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mto_force_map_activity);
        // Neither the back key nor a touch outside closes it, so the user closes it through one of
        // the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Transparent window background, so only the layout's own drawing is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        txtvMessage = (TextView)findViewById(R.id.payment_message_textview);
        // Apply text set before the view existed
        if (message != null) {
            txtvMessage.setText(message);
        }
        btnMapping = (Button)findViewById(R.id.btnMapping);
        btnContinue = (Button)findViewById(R.id.btnTiepTuc);
        btnMapping.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Resolves the string resource through the dialog's context, then goes through the String
     * form.
     */
    public void setText(int resId) {
        setText(getContext().getString(resId));
    }


    public void setText(String message){
        // Before onCreate the view is null, so the text is held for onCreate to apply; afterwards
        // it goes straight to the view and the stored field is not updated.
        if(txtvMessage != null) {
            txtvMessage.setText(message);
        } else {
            this.message = message;
        }
    }
}
