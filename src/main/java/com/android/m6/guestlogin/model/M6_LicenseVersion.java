package com.android.m6.guestlogin.model;

import android.content.Context;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_AgeRestrictedCompleted;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import org.apache.http.Header;
import org.json.JSONObject;

public final class M6_LicenseVersion {
    
    /**
     * Posts params to the configured URL; only an errorCode of "1" counts as valid, any other
     * value passes errorMessage on. An unreadable reply or a failed request is not valid either.
     */
    public static void AgeRestricted(final Context ctx, RequestParams params, final M6_AgeRestrictedCompleted listener) {
    	System.out.println(Constants.getURL(ctx) + "?" + params.toString());
        M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Decodes the body with the platform default charset.
                String mResponse = new String(response);
                try {
                    JSONObject mJsonResponse = new JSONObject(mResponse);
                    // getString throws if either key is missing; the catch reports a data error.
                    String errorCode = mJsonResponse.getString("errorCode");
                    String errorMessage = mJsonResponse.getString("errorMessage");
                    if (errorCode.equals("1")) {
                        listener.isValid();
                    }else{
                        listener.isNotValid(errorMessage);
                    }

                } catch (Exception e) {
                    System.out.println("Error occured in AgeRestricted: " + e.getMessage());
                    listener.isNotValid(ctx.getString(R.string.mto_data_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                System.out.println("Cannot connect to server to check age");
                listener.isNotValid(ctx.getString(R.string.mto_network_error));
            }
    });
}
    
}
