/*
 * Activity that runs a Facebook login with read permissions. After a successful login it issues
 * one Graph request: the user's profile fields when the IS_PROFILEGETTING extra matches that
 * constant, otherwise the friends list. The JSON goes to static callbacks on M6_LoginManager, and
 * the activity finishes without waiting for the response. The static loading, callbackManager and
 * retry fields survive recreation: loading being null is what lets onCreate start a login, and
 * retry limits how often an error restarts the activity. onActivityResult must pass the login
 * result to callbackManager.
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quadeno.mb.sdk.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class M6_CustomFBActivity extends Activity {

    private static CallbackManager callbackManager = null;
    /**
     * Acts as a guard: onCreate starts a login only while this is null. It is cleared on success,
     * on cancel and in onDestroy, so each new instance after any of these starts a fresh login.
     */
    private static LoadingDialog loading = null;
    /**
     * Never reset here. onError retries while it is at most 4, so retries happen as it goes 0→1
     * through 4→5 (five in all), and the sixth error finishes the activity.
     */
    private static int retry = 0;
    private static JSONArray array = null;
    /**
     * Stays empty unless the extra is present. With an empty value, onSuccess takes the
     * friends-list branch.
     */
    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            if (loading == null) {
                loading =  new LoadingDialog(this,false, false);
                Bundle b = getIntent().getExtras();
                if (b != null) {
                    action = b.getString(Constants.IS_PROFILEGETTING);
                }
                LoginFB4x();
            }
        } catch (Exception e) {
            System.out.println("L\u00e1\u00bb\u2014i: " + e.getMessage());
        }
    }

    /**
     * The login is started before callbackManager is created and registered. This works because
     * the login result comes back later through onActivityResult, and by then both are in place.
     */
    public void LoginFB4x() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile", "user_friends", "read_custom_friendlists", "email"));

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                System.out.println("FacebookResone: " + "Success");
                if(action.equalsIgnoreCase(Constants.IS_PROFILEGETTING)){
                    Bundle parameters = new Bundle();
                    // setParameters below replaces this bundle, so the request goes out with only
                    // the fields parameter.
                    parameters.putInt("limit", 5000);
                    GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me", parameters, HttpMethod.GET,
                            new GraphRequest.Callback() {
                                public void onCompleted(GraphResponse response) {
                                    if (response != null) {
                                        try {
                                            JSONObject datas = response.getJSONObject();
                                            // Passes the whole response object to the static
                                            // profile callback. A null response is skipped without
                                            // notice.
                                            M6_LoginManager.fbgetprofilecompleted.onSuccess(datas);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            });

                    Bundle parameters2 = new Bundle();
                    parameters2.putString("fields", "picture.type(large),id,name,email,gender,cover");
                    request.setParameters(parameters2);
                    // The request is asynchronous and the activity finishes right after. The
                    // callback therefore reports only to the static M6_LoginManager listener, not
                    // to this activity.
                    request.executeAsync();

                    if(loading.isShowing())
                    {
                        loading.dismiss();
                        loading = null;
                    }
                    M6_CustomFBActivity.this.finish();
                }else{
                    Bundle parameters = new Bundle();
                    parameters.putInt("limit", 5000);
                    GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/v2.5/me/friends", parameters, HttpMethod.GET,
                            new GraphRequest.Callback() {
                                public void onCompleted(GraphResponse response) /* handle the result */
                                {
                                    // A failed request (network, permission or token error) has no
                                    // JSON object; like a cancelled login, it sends no list.
                                    if (response.getJSONObject() == null) return;
                                    // The friends are the "data" array of the response. It is also
                                    // kept in the static array field.
                                    array = response.getJSONObject().optJSONArray("data");
                                    Log.i("json Response", array.toString());
                                    M6_LoginManager.fbtaskcompleted.onSuccess(array);
                                }
                            });

                    Bundle parameters2 = new Bundle();
                    parameters2.putString("fields", "picture,name");
                    request.setParameters(parameters2);
                    request.executeAsync();

                    if(loading.isShowing())
                    {
                        loading.dismiss();
                        loading = null;
                    }
                    M6_CustomFBActivity.this.finish();
                }
            }

            @Override
            public void onCancel() {
                // Shows a toast, clears the loading guard and finishes, without calling any
                // M6_LoginManager callback.
                Toast.makeText(M6_CustomFBActivity.this, "Action has canceled by user", Toast.LENGTH_LONG).show();
                if(loading.isShowing())
                {
                    loading.dismiss();
                    loading = null;
                }
                M6_CustomFBActivity.this.finish();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("FACEBOOK_ERROR", error.getMessage());
                // Unlike success and cancel, this does not null loading. The recreate below runs
                // onDestroy, which clears it so that the new instance's onCreate logs in again.
                if(loading.isShowing()) {
                    loading.dismiss();
                }
                if (retry <= 4) {
                    retry += 1;
                    System.out.println("Retry: "+retry);
                    try {
                        // Logs out first so the next attempt starts without the failed session. A
                        // logout failure is only printed.
                        LoginManager.getInstance().logOut();
                    } catch (Exception e) {
                        System.out.println("FB Logout: "+e.getMessage());
                    }
                    recreateActivityCompat(M6_CustomFBActivity.this);
                } else {
                    M6_CustomFBActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK receives the login result only through this call. callbackManager is
        // set in LoginFB4x.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On API 11 and later the activity is recreated in place. On older versions it is finished and
     * started again with its own intent, with transitions turned off so the restart is not
     * animated.
     */
    public static final void recreateActivityCompat(final Activity a)
    {
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            a.recreate();
        } else {
            Intent intent = a.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            a.finish();
            a.overridePendingTransition(0, 0);
            a.startActivity(intent);
            a.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("onStart => M6_CustomFBActivity");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("onRestart => M6_CustomFBActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume => M6_CustomFBActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("onStop => M6_CustomFBActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy => M6_CustomFBActivity");
        // Clears the static guard so the next instance's onCreate starts a new login.
        if(loading != null) {
            if(loading.isShowing())
            {
                loading.dismiss();
            }
        }
        loading = null;
    }
}
