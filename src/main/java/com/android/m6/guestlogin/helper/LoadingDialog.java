/*
 * Shows a borderless loading indicator whose back-key and outside-touch behaviour and layout are
 * chosen through the constructor and applied in onCreate.
 */
package com.android.m6.guestlogin.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.quadeno.mb.sdk.R;

public class LoadingDialog extends Dialog {

    /**
     * 0 selects the payment loading layout, and any other value selects the authentication loading
     * layout.
     */
    private int layoutType = 0;
    private boolean isBackEnable;
    private boolean isTouchOutSide;

    /**
     * These two constructors leave both flags false, so onCreate makes the dialog impossible to
     * dismiss by back or outside touch; the caller must close it.
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public LoadingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public LoadingDialog(Context context, boolean isBack, boolean isOutSide) {
        super(context);
        isBackEnable = isBack;
        isTouchOutSide = isOutSide;
        layoutType= 0;

    }

    public LoadingDialog(Context context, boolean isBack, boolean isOutSide, int switchlayout) {
        super(context);
        isBackEnable = isBack;
        isTouchOutSide = isOutSide;
        layoutType= switchlayout;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The constructor flags are applied here, when the dialog is first created, not at
        // construction.
        setCancelable(isBackEnable);
        setCanceledOnTouchOutside(isTouchOutSide);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if(layoutType==0)
            setContentView(R.layout.mto_payment_loading);
        else
            setContentView(R.layout.mto_authentication_loading);

        setCanceledOnTouchOutside(isTouchOutSide);
    }
}
