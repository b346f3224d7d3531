/*
 * Abstract activity base that asks for Android runtime permissions, reacts to the system's answer,
 * and shows or hides a loading dialog on the UI thread. One ExecuteRequestRuntime overload
 * collects the missing permissions from a fixed set of four, shows an ExplanationPermissionDialog,
 * and stores a listener whose onComplete issues the real request under code 9. The other overload
 * asks for the storage pair directly, under the code it is given. handleRuntimePermissionResult
 * sends the system's result to requestCodeAskPermission, which reports to the caller's listener or
 * sets up a retry or settings popup. The static listener fields and permissionsList are shared by
 * every caller, so only one request can be in flight at a time.
 */
package com.android.m6.guestlogin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.ExplanationPermissionDialog;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.helper.PermissionDialog;
import com.android.m6.guestlogin.listener.IRequestPermisionListener;
import com.android.m6.guestlogin.listener.M6_ExplainationPermissionListener;
import com.android.m6.guestlogin.listener.M6_PermissionPopupListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private final String TAG = "RequestPermissionActivity";
    private final int PERMISSION_DENIED = -1;
    private final int ERROR = -2;
    private final int SUCCESS = 1;
    private boolean isAutologin = false;
    /**
     * Request code used when the app details settings screen is opened from the "never ask again"
     * path.
     */
    private static final int REQUEST_PERMISSION_SETTING = 153;
    /**
     * Request code for the four-permission batch and for every retry.
     * handleRuntimePermissionResult passes results with this code on with isCancel set to true.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 9;
    /**
     * Serves both as the type selector in the second ExecuteRequestRuntime overload and as the
     * request code the system sends back. handleRuntimePermissionResult routes it with isCancel
     * set to false.
     */
    public static final int REQUEST_READ_WRITE_STORGAGE = 16;


    /**
     * Only one loading dialog is tracked. It is read and written only inside runOnUiThread blocks,
     * so showProgress and dismissProgress never race on it.
     */
    private LoadingDialog progressDialog;

    /**
     * Returns true only when every name in permissions maps to PERMISSION_GRANTED, and stops at
     * the first one that does not. Keys in perms that are not in permissions never affect the
     * result. The only caller, request, first puts every entry of permissions into perms, so get
     * does not return null there.
     */
    private static boolean checkPermission(Map<String, Integer> perms, String[] permissions) {
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            if (perms.get(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    /**
     * Adds the permission to permissionsList only when it is not yet granted. Returns false only
     * in that case when no rationale should be shown; returns true when it is already granted, or
     * when it is denied but a rationale may still be shown.
     */
    private static boolean addPermission(Activity activity, List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!activity.shouldShowRequestPermissionRationale(permission))
                return false;
        }

        return true;
    }

    /**
     * Builds and shows a plain alert whose OK button runs okListener. A null listener on Cancel
     * lets the button just close the dialog.
     */
    private static void showMessageOKCancel(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * The background thread only hops back onto the UI thread through runOnUiThread. Any dialog
     * already showing is dismissed before it is replaced, so at most one loading dialog stays
     * visible.
     */
    protected void showProgress(final Activity act) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog = new LoadingDialog(act, false, false);
                            progressDialog.show();
                        }
                    });
                }
            }).start();

        } catch (Exception ex) {

        }
    }

    /**
     * Shows a MessageDialog with the given text. Its OK button only dismisses it.
     */
    protected void showDialog(final Activity act, String mgs) {
        final MessageDialog dialog = new MessageDialog(act, false, false);
        dialog.setText(mgs);
        android.view.View.OnClickListener onClick = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        dialog.onOKbtnClick(onClick);
        dialog.show();
    }

    /**
     * Uses the same UI-thread hop as showProgress. Clearing the field makes a second call do
     * nothing and makes the next showProgress build a new dialog.
     */
    protected void dismissProgress(final Activity act) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    });
                }
            }).start();

        } catch (Exception ex) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(Constants.VNG_LOGTAG, "RequestRunTimeActivity - onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(Constants.VNG_LOGTAG, "RequestRunTimeActivity - onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(Constants.VNG_LOGTAG, "RequestRunTimeActivity - onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(Constants.VNG_LOGTAG, "RequestRunTimeActivity - onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(Constants.VNG_LOGTAG, "RequestRunTimeActivity - onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(Constants.VNG_LOGTAG, "RequestRunTimeActivity - onDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(Constants.VNG_LOGTAG, "RequestRunTimeActivity - onRestart");
    }


    /**
     * Holds the listener of the most recent ExecuteRequestRuntime call. Each call replaces it, so
     * every later result, cancel or retry outcome goes to the newest caller.
     */
    private static IRequestPermisionListener _listener = null;

    /**
     * Permission names used both to build request lists and to seed the map in request.
     */
    private static String MANIFEST_PERMISSION_GETACCOUNTS = Manifest.permission.GET_ACCOUNTS;
    private static String MANIFEST_PERMISSION_CAMERA = Manifest.permission.CAMERA;
    private static String MANIFEST_PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    private static String MANIFEST_PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static String MANIFEST_PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    private static String MANIFEST_PERMISSION_SEND_SMS = Manifest.permission.SEND_SMS;
    private static String MANIFEST_PERMISSION_RECEIVE_SMS = Manifest.permission.RECEIVE_SMS;

    private static String MANIFEST_PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Set here when a request or popup is prepared, and each assignment replaces the previous one.
     * No method in this class calls these listeners itself.
     */
    public static M6_ExplainationPermissionListener explainationlistener;
    public static M6_PermissionPopupListener permissionlistener;

    private M6_LoginManager _m6_loginManager;

    /**
     * For example, if GET_ACCOUNTS is already granted and the other three are not, permissionsList
     * ends up with those three. If all four are granted, the listener gets onCompleted(true) right
     * away and no dialog appears.
     */
    protected static void ExecuteRequestRuntime(final Activity activity, IRequestPermisionListener listener) {

        _listener = listener;

        ArrayList<String> permissionNeed = new ArrayList<String>();
        permissionNeed.add(MANIFEST_PERMISSION_GETACCOUNTS);
        permissionNeed.add(MANIFEST_PERMISSION_READ_PHONE_STATE);
        permissionNeed.add(MANIFEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
        permissionNeed.add(MANIFEST_PERMISSION_READ_EXTERNAL_STORAGE);

        // Replaces the shared static list. The retry path in requestCodeAskPermission later asks
        // again for exactly this list.
        permissionsList = new ArrayList<String>();

        for (int i = 0; i < permissionNeed.size(); i++) {
            if (ContextCompat.checkSelfPermission(activity, permissionNeed.get(i)) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permissionNeed.get(i));
            }
        }

        if (permissionsList.size() > 0) {

            if (permissionsList.size() > 0) {

                // On Android N and later the explanation dialog appears only after 5000 ms. new
                // Handler() binds to the calling thread's Looper, so this must be called from a
                // thread that has one, such as the main thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final ExplanationPermissionDialog explanationPermissionDialog = new ExplanationPermissionDialog(activity);
                                explanationPermissionDialog.show();
                                explainationlistener = new M6_ExplainationPermissionListener() {

                                    @Override
                                    public void onComplete() {
                                        // Uses code 9, so the answer arrives through the first
                                        // case of handleRuntimePermissionResult.
                                        ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]),
                                                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                    }
                                };
                            }
                        }, 5000);
                    } catch (Exception ex) {
                        Log.d(Constants.VNG_LOG, "Error occurs after click on [OK] button: " + ex.getMessage());
                    }
                } else {
                    final ExplanationPermissionDialog explanationPermissionDialog = new ExplanationPermissionDialog(activity);
                    explanationPermissionDialog.show();
                    explainationlistener = new M6_ExplainationPermissionListener() {

                        @Override
                        public void onComplete() {
                            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]),
                                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        }
                    };
                }
            } else {
                ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
            Log.d(Constants.VNG_LOGTAG, "requestPermissions");
        } else {
            // Nothing is missing, so the caller gets the result at once, on the same thread.
            listener.onCompleted(true);
        }
    }

    static List<String> permissionsList = null;

    /**
     * Only type REQUEST_READ_WRITE_STORGAGE adds permissions. Any other type leaves the list
     * empty, so the listener gets onCompleted(true) at once. Because type is also the request
     * code, a storage request comes back as code 16.
     */
    protected static void ExecuteRequestRuntime(final Activity activity, int type, IRequestPermisionListener listener) {
        _listener = listener;
        List<String> permissionsNeeded = new ArrayList<String>();
        permissionsList = new ArrayList<String>();

        if (type == REQUEST_READ_WRITE_STORGAGE) {
            if (!addPermission(activity, permissionsList, MANIFEST_PERMISSION_WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Write storage");
            if (!addPermission(activity, permissionsList, MANIFEST_PERMISSION_READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read storage");
        }

        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]),
                    type);
            Log.d(Constants.VNG_LOGTAG, "requestPermissions");
        } else {
            listener.onCompleted(true);
        }
    }

    /**
     * Request codes other than 9 and 16 are ignored, and no listener is called for them.
     */
    static public void handleRuntimePermissionResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                requestCodeAskPermission(activity, requestCode, permissions, grantResults, true);
                break;

            case REQUEST_READ_WRITE_STORGAGE:
                requestCodeAskPermission(activity, requestCode, permissions, grantResults, false);
                break;
        }
    }

    /**
     * An empty result (an interrupted request) is reported as a cancel. Otherwise each denied
     * permission is classed by whether a rationale may still be shown.
     */
    private static void requestCodeAskPermission(final Activity activity, int requestCode, String[] permissions, int[] grantResults, boolean isCancel) {
        boolean neverAskAgain = false;
        boolean permissiondenied = false;
        // When the arrays are empty, request returns 1, because checkPermission loops over
        // nothing. The emptiness check below comes first, so an interrupted request is still
        // reported as a cancel.
        int result = request(permissions, grantResults);
        if (grantResults.length == 0) {
            _listener.onCancel();
        } else if (result == 1) {
            _listener.onCompleted(true);
        } else {
            int len = permissions.length;
            for (int i = 0; i < len; i++) {
                String permission = permissions[i];
                // NOTE: if grantResults == -1 is PERMISSION_DENIED
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                    if (!showRationale) {
                        neverAskAgain = true;
                    } else {
                        permissiondenied = true;
                    }
                }
            }

        }

        // At least one denial can still be asked again, so a PermissionDialog is shown and a retry
        // listener is installed.
        if (permissiondenied) {

            final PermissionDialog dialog = new PermissionDialog(activity);
            dialog.show();

            //listener for popup permission
            permissionlistener = new M6_PermissionPopupListener() {
                @Override
                public void onRetry() {
                    // Retries with the shared permissionsList under code 9, even when the first
                    // request used code 16. If the list is empty, nothing happens and the dialog
                    // stays open.
                    if (permissionsList.size() > 0) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]),
                                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        Log.d(Constants.VNG_LOGTAG, "requestPermissions");
                    }
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                    _listener.onCancel();
                }
            };

        } else if (neverAskAgain) {
            // No rationale is allowed any more, so the retry opens this app's system details page
            // (a package: URI built from the package name) and finishes the activity.
            permissionlistener = new M6_PermissionPopupListener() {
                @Override
                public void onRetry() {

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    activity.startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    activity.finish();

                }

                @Override
                public void onCancel() {
                    _listener.onCancel();
                }
            };

            final PermissionDialog dialog = new PermissionDialog(activity);
            dialog.show();
        }

    }

    /**
     * Seeds a map with seven permissions marked granted, overwrites entries with the real grant
     * results, and returns 1 when all requested ones are granted, otherwise -1. For example,
     * permissions [WRITE, READ] with results [0, -1] give READ -1, so the method returns -1. The
     * seeded entries never change the outcome, because checkPermission reads only the requested
     * names.
     */
    private static int request(String[] permissions, int[] grantResults) {
        Map<String, Integer> perms = new HashMap<String, Integer>();
        // Initial
        perms.put(MANIFEST_PERMISSION_GETACCOUNTS, PackageManager.PERMISSION_GRANTED);
        perms.put(MANIFEST_PERMISSION_CAMERA, PackageManager.PERMISSION_GRANTED);
        perms.put(MANIFEST_PERMISSION_READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
        perms.put(MANIFEST_PERMISSION_WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

        perms.put(MANIFEST_PERMISSION_SEND_SMS, PackageManager.PERMISSION_GRANTED);
        perms.put(MANIFEST_PERMISSION_RECEIVE_SMS, PackageManager.PERMISSION_GRANTED);

        perms.put(MANIFEST_PERMISSION_ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

        // Fill with results
        for (int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);

        // 1 when every requested permission is granted, -1 otherwise
        return (checkPermission(perms, permissions)) ? 1 : -1;

    }


}
