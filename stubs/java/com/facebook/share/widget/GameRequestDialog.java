// Stand-in for the Facebook SDK's GameRequestDialog: shows no screen; records the request and,
// with a stand-in account (FacebookStandIn) that has friends, sends it to them and answers
// success with a request id, otherwise cancel. The answer arrives through the activity's
// onActivityResult like the real one.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    /** Every request shown, in call order (for tests). */
    public static final List<GameRequestContent> SHOWN = new ArrayList<GameRequestContent>();

    /**
     * Carries no recipient list, unlike the SDK's getRequestRecipients.
     */
    public static class Result {
        private final String requestId;

        public Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    private final Activity activity;
    private CallbackManagerImpl.Callback handler;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        handler = new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("request_id") != null) {
                    callback.onSuccess(new Result(data.getStringExtra("request_id")));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        };
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.GAME_REQUEST_CODE, handler);
    }

    public void show(GameRequestContent content) {
        SHOWN.add(content);
        Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        // The request goes to every friend without a picker, while in the SDK the user chooses
        // recipients; with no friends this answers cancel.
        if (FacebookStandIn.hasAccount() && !FacebookStandIn.getFriends().isEmpty()) {
            resultCode = Activity.RESULT_OK;
            data.putExtra("request_id", "request_" + FacebookStandIn.getUserId() + "_" + SHOWN.size());
        }
        FacebookStandIn.deliver(activity, CallbackManagerImpl.GAME_REQUEST_CODE, resultCode, data,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return handler != null && handler.onActivityResult(resultCode, data);
                    }
                });
    }
}
