/*
 * Shows a full-screen, non-cancelable explanation message with one OK button, sized as a fraction
 * of the display by orientation and device class. Both the OK button and the back key call
 * BaseActivity.explainationlistener.onComplete() and then dismiss, so that static listener has to
 * be set before the dialog is shown. Text set before show() is kept and applied in onCreate.
 */
package com.android.m6.guestlogin.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.m6.guestlogin.BaseActivity;
import com.android.m6.guestlogin.utils.Utilities;
import com.quadeno.mb.sdk.R;

public class ExplanationPermissionDialog extends Dialog
{

    private Button btnOK,btnCancel;
    private TextView txtvMessage;
    private String message;
    private Activity act=null;

    /**
     * This is the only constructor that sets act, and onCreate reads display metrics, orientation
     * and resources from act.
     */
    public ExplanationPermissionDialog(Activity act)
    {
        super(act);
        this.act=act;
    }

    public ExplanationPermissionDialog(Context context, int theme)
    {
        super(context, theme);
    }

    protected ExplanationPermissionDialog(Context context,boolean cancelable,OnCancelListener cancelListener){
        super(context, cancelable,cancelListener);
    }
    public void setText(int resId) {
        setText(getContext().getString(resId));
    }
    public void setText(String message) {
        if (txtvMessage != null)
            txtvMessage.setText(message);
        else
            this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN hides the status bar while the dialog is up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        // These are the portrait phone sizes, used when no later branch replaces them: 92% of the
        // width and 60% of the height, so a 1080 x 1920 display gives 993 x 1152 after the casts
        // truncate.
        int width=(int)  (dm.widthPixels * 0.92);
        int height=(int)  (dm.heightPixels * 0.6);
        setContentView(R.layout.mto_explaination_permission);

        int currentOrientation = Utilities.getScreenOrientation(act);
        // Only the portrait and reverse-portrait constants count as portrait; any other value
        // returned by getScreenOrientation takes the landscape branch.
        boolean isPortrait = (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Resources res = act.getResources();
        boolean isTabletDevice = res.getBoolean(R.bool.isTablet);


        // Size table: tablet portrait uses 60% x 60%, phone portrait keeps 92% x 60%, tablet
        // landscape uses 55% x 90% and phone landscape uses 70% x 90%. For example, a 1920 x 1080
        // phone in landscape gets 1344 x 972.
        if(isPortrait==true)
        {
            if(isTabletDevice==true){
                width = (int) (dm.widthPixels * 0.6);
                height = (int) (dm.heightPixels * 0.6);
                getWindow().setLayout(width, height);
            }
            else
            {
                getWindow().setLayout(width, height);

            }
        }
        else
        {
            if(isTabletDevice==true){
                width = (int) (dm.widthPixels * 0.55);
                height = (int) (dm.heightPixels * 0.9);
                getWindow().setLayout(width, height);
            }
            else
            {
                width = (int) (dm.widthPixels * 0.7);
                height = (int) (dm.heightPixels * 0.9);
                getWindow().setLayout(width, height);
            }
        }
        setContentView(R.layout.mto_explaination_permission);
        setCancelable(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Applies any text stored by setText before the view existed.
        txtvMessage = (TextView)findViewById(R.id.payment_message_textview);
        if (message != null)
            txtvMessage.setText(message);

        btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is called before dismiss, so onComplete runs while the dialog is
                // still attached.
                BaseActivity.explainationlistener.onComplete();
                dismiss();
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        // setCancelable(false) stops back from cancelling, so this override is what makes the back
        // key act like OK.
        BaseActivity.explainationlistener.onComplete();
        dismiss();
    }
}
