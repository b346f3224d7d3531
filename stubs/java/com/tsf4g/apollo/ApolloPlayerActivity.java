/*
 * Stand-in for the engine's host activity: creates the player view (com.unity3d.player.UnityPlayer)
 * in onCreate and shows it, passes pause, resume and destroy on to it, and hands key, touch and
 * motion input to it. When permission requests are enabled (the default), onCreate asks for the
 * manifest's requested permissions that are not granted yet.
 */
package com.tsf4g.apollo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class ApolloPlayerActivity extends Activity {
    /** Request code of the permission request made in onCreate. */
    private static final int PERMISSION_REQUEST_CODE = 1000;

    protected UnityPlayer mUnityPlayer;

    private boolean enableRequestPermission = true;

    /** Call before onCreate: false keeps onCreate from asking for permissions. */
    public void setEnableRequestPermission(boolean enable) {
        enableRequestPermission = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (enableRequestPermission) {
            requestMissingPermissions();
        }
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    private void requestMissingPermissions() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> missing = new ArrayList<String>();
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
            if (!missing.isEmpty()) {
                requestPermissions(missing.toArray(new String[missing.size()]), PERMISSION_REQUEST_CODE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Own package always exists; nothing to ask for otherwise.
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
}
