/*
 * Hosts a Unity player inside a NativeActivity and forwards the window's input, configuration,
 * focus and lifecycle events to it. The activity also passes activity results, permission results,
 * creation and resume on to the IMSDKExtendVNG extension. onCreate builds mUnityPlayer, and every
 * other callback here uses it without checking, so onCreate must run first.
 */
package com.tencent.imsdk.unity.vng;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.graphics.PixelFormat;

import com.tencent.imsdk.extend.vng.api.IMSDKExtendVNG;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends NativeActivity
{
    /**
     * Assigned once in onCreate. Every forwarding method below reads it.
     */
    protected UnityPlayer mUnityPlayer;

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE key events go straight to Unity. Ordinary down and up events pass
        // through super, which reaches onKeyDown and onKeyUp, and those inject them too.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IMSDKExtendVNG.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    // Create the player view here.
    protected void onCreate(Bundle savedInstanceState)
    {
        // Android requires window features to be requested before content is added, so this comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Registers no surface callback on the window, so drawing goes through the UnityPlayer
        // view that is set as content below.
        getWindow().takeSurface(null);
        
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        // If the player settings have no "hide_status_bar" entry, the default is true and the
        // window goes fullscreen.
        if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
            getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // The extension gets this activity before it is told about creation.
        IMSDKExtendVNG.initialize(this);
        IMSDKExtendVNG.onCreate();
    }

    protected void onDestroy()
    {
        // Unity is shut down before the activity's own teardown runs.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    // Pause Unity
    protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IMSDKExtendVNG.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Resume Unity
    protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        // The extension resumes only after Unity has resumed.
        IMSDKExtendVNG.onResume();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
}
