// Stand-in for the Facebook SDK's ShareDialog: shows no screen; records the content and, with a
// stand-in account (FacebookStandIn) signed in on the "app", answers success with a new post id,
// otherwise cancel. The answer arrives through the activity's onActivityResult like the real one.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog implements Sharer {
    /** Every content shown, in call order (for tests). */
    public static final List<ShareContent> SHOWN = new ArrayList<ShareContent>();

    /**
     * Only NATIVE exists here; the SDK also has AUTOMATIC, WEB and FEED, and its show without a
     * mode uses AUTOMATIC.
     */
    public enum Mode {
        NATIVE
    }

    private final Activity activity;
    private CallbackManagerImpl.Callback handler;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return FacebookStandIn.isShareDialogAvailable()
                && (contentType == ShareLinkContent.class || contentType == SharePhotoContent.class);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        handler = new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("post_id") != null) {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        };
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE, handler);
    }

    public void show(ShareContent content) {
        show(content, Mode.NATIVE);
    }

    public void show(ShareContent content, Mode mode) {
        SHOWN.add(content);
        Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (FacebookStandIn.hasAccount() && canShow(content.getClass())) {
            resultCode = Activity.RESULT_OK;
            data.putExtra("post_id", FacebookStandIn.getUserId() + "_" + SHOWN.size());
        }
        FacebookStandIn.deliver(activity, CallbackManagerImpl.SHARE_REQUEST_CODE, resultCode, data,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return handler != null && handler.onActivityResult(resultCode, data);
                    }
                });
    }
}
