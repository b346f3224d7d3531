/*
 * Hosts a Unity game's main Android activity and answers calls that query the device or drive
 * native features. Startup reads manifest meta-data to pick one of three login SDKs, then forwards
 * lifecycle and result callbacks to it. Gamepad support runs as a chain: a delayed post triggers a
 * BLE scan, a matching device binds a BLE service, and discovered GATT services end in a connect
 * result sent to Unity. Delayed notifications are queued in memory and become alarms only when the
 * activity pauses. Results reach the game through UnitySendMessage strings addressed to
 * GameClient.OnNativeMsgRecv.
 */
package com.tencent.tmgp.cf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.huawei.android.hardware.hwtouchweight.TouchForceManager;
import com.huawei.android.util.NoExtAPIException;
import com.igaworks.IgawCommon;
import com.quadeno.mb.sdk.pushlocal.LocalPushReceiver;
import com.tencent.apollo.ApolloVoiceDeviceMgr;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.extend.stove.api.IMSDKExtendStove;
import com.tencent.imsdk.extend.vng.api.IMSDKExtendVNG;
import com.tencent.imsdk.extend.vngsea.api.IMSDKExtendVNGSEA;
import com.tencent.tmgp.cf.gamepad.AxisEvent;
import com.tencent.tmgp.cf.gamepad.BLEHelper;
import com.tencent.tmgp.cf.gamepad.BluetoothLeService;
import com.tencent.tmgp.cf.gamepad.ButtonEvent;
import com.tencent.tmgp.cf.gamepad.CompositeButtonEvent;
import com.tencent.tmgp.cf.gamepad.GamePad;
import com.tencent.tmgp.cf.gamepad.GattAttributes;
import com.tencent.tmgp.cf.gamepad.IGamePadEventListener;
import com.tencent.tmgp.cf.gamepad.InputInterceptor;
import com.tsf4g.apollo.ApolloPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AFMainActivity extends ApolloPlayerActivity
{
	/**
	 * Login SDK variants; NONE stays selected when the manifest value is missing or matches no
	 * other name.
	 */
	private enum SDK {
		NONE, VNG, VNG_SEA, STOVE
	}

    /**
     * Static, so the choice made in onCreate holds for the whole process and is read by every
     * lifecycle forwarder through isSDK.
     */
    private static SDK CURRENT_SDK = SDK.NONE;
	
	/**
	 * Runs when the class loads, before any instance exists, so both native libraries are present
	 * before the base activity starts.
	 */
	static 
	{
	    System.loadLibrary("apollo_voice");
	    System.loadLibrary("apollo");
	}
	
	private BatteryInfoReceiver m_BatInfoReceiver;
	private BroadcastReceiver m_QBrowserReceiver;

	// 触屏压感相关
	private boolean m_b3DTouchSupported = false;

	// 手机点击事件
	private boolean bEnableInput = false;

	// 游戏手柄连接相关
	private BluetoothAdapter m_BluetoothAdapter = null;
	/**
	 * Set by the scan callback to the last matching device; connectBleDevice and
	 * onServiceConnected both read its address.
	 */
	public BluetoothDevice m_BluetoothDevice = null;
    /**
     * Non-null only while the loading overlay is attached; hideLoadingAnim clears it so the next
     * show inflates a fresh view.
     */
    protected View     loadingFrame;
	private BluetoothLeService m_BleService = null;
	private ServiceConnection m_BleServiceConnection = null;
	private InputInterceptor m_InputInterceptor = null;
	
    /**
     * Caches the battery temperature from ACTION_BATTERY_CHANGED broadcasts; the extra is in
     * tenths of a degree Celsius.
     */
    private class BatteryInfoReceiver extends BroadcastReceiver {
    	
    	int mTemperature = 0;
    	public float GetTemp() {
    		// Example: a broadcast value of 315 returns 31.5. Before the first broadcast arrives
    		// the value is 0.0.
    		return (float)((mTemperature / 10.0));
    	}
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		mTemperature = intent.getIntExtra("temperature", 0); 
    	}
	}
    
	// hw 3D touch
	private TouchForceManager m_touchForceMgrForHW = null;

	private TelephonyManager m_TelephonyManager = null;
	private WeNZPhoneStateListener m_PhoneStateListener = null;
	private WifiManager m_WifiManager = null;
	private WifiInfo m_WifiInfo = null;

	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted here
	 * runs on that thread.
	 */
	private Handler handler = new Handler();

	public AFMainActivity() {
		Log.i("AFMainActivity", "ApolloPluginMsdk Install Begin");
		Log.i("AFMainActivity", "ApolloPluginMsdk Install End");
	}
	
	/**
	 * Writes the forwarding flag into the meta-data Bundle of the fetched ActivityInfo, then
	 * fetches the info again and logs both keys.
	 */
	@SuppressWarnings("deprecation")
	private void ApplyForwardNativeEventsToDalvik(Boolean forward) {
		try {
			Log.i("dev01", "ApplyForwardNativeEventsToDalvik");
			ActivityInfo ai = getPackageManager().getActivityInfo(this.getComponentName(),
			        PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			Log.i("dev01", "ApplyForwardNativeEventsToDalvik getComponentName " + this.getComponentName().toString());
			Log.i("dev01", "ApplyForwardNativeEventsToDalvik android.app.lib_name:" + ai.metaData.getString("android.app.lib_name"));
			Log.i("dev01", "ApplyForwardNativeEventsToDalvik ForwardNativeEventsToDalvik:"+ ai.metaData.getBoolean("unityplayer.ForwardNativeEventsToDalvik"));
			// Forwarding also sets the library name; turning forwarding off leaves the library
			// name as it was.
			if (forward) {
				ai.metaData.putString("android.app.lib_name", "unity");
				ai.metaData.putBoolean("unityplayer.ForwardNativeEventsToDalvik", true);
			} else {
				ai.metaData.putBoolean("unityplayer.ForwardNativeEventsToDalvik", false);
			}
			
			ActivityInfo ai2 = getPackageManager().getActivityInfo(this.getComponentName(),
			        PackageManager.GET_META_DATA);
			Log.i("dev01", "ApplyForwardNativeEventsToDalvik android.app.lib_name:" + ai2.metaData.getString("android.app.lib_name"));
			Log.i("dev01", "ApplyForwardNativeEventsToDalvik ForwardNativeEventsToDalvik:"+ ai2.metaData.getBoolean("unityplayer.ForwardNativeEventsToDalvik"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e("dev01", "set meta data failed:" + e.getMessage());
		}
	}
	
	// BLE 服务绑定状态
	private boolean m_Bound = false;
	/**
	 * Set only after startCellInfoListener registers successfully; onResume uses it to register
	 * the listener again after onPause removed it.
	 */
	private boolean m_bIsStartPhoneStateListener = false;

    /**
     * Keeps the dBm value of the registered LTE cell seen last in the cell list; getSignalStrength
     * reads it.
     */
    private class WeNZPhoneStateListener extends PhoneStateListener {
    	
    	/**
    	 * Stays 0 until an LTE cell is seen, and keeps its old value when only non-LTE cells are
    	 * registered.
    	 */
    	private int m_SignalStrength = 0;
    	
    	public int getSignalStrength() {
    		return m_SignalStrength;
    	}
    	
    	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
    	public void onCellInfoChanged(List<CellInfo> cellInfo)
    	{
    		super.onCellInfoChanged(cellInfo);
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
    			return;
    		}
    		if (cellInfo == null) {
    			return;
    		}
    		
    		try {
	    		// Unregistered neighbour cells are skipped. If several registered LTE cells
	    		// appear, the last one in the list wins.
	    		for (int i = 0; i < cellInfo.size(); ++i) {
	    			if (!cellInfo.get(i).isRegistered()) {
	    				continue;
	    			}
	    			if (cellInfo.get(i) instanceof CellInfoLte) {
	    				m_SignalStrength = ((CellInfoLte)cellInfo.get(i)).getCellSignalStrength().getDbm();
	    			}
	    		}
    		}
    		catch (Exception e) {
    			Log.e("dev02", "onCellInfoChanged failed.");
    		}
    	}

		/**
		 * startCellInfoListener subscribes only to signal-strength events, so updates arrive here
		 * and fetch the cell list again instead of using the event's own data.
		 */
		@TargetApi(17)
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			int budVersion = Build.VERSION.SDK_INT;
			if(budVersion < 17)
			{
			    return;
			}
			try
			{
    			if (m_TelephonyManager != null) {
    				 List<CellInfo> cellInfo = m_TelephonyManager.getAllCellInfo();
    				 // getAllCellInfo may return null, for example without location permission;
    				 // the stored value then stays unchanged.
    				 if (cellInfo == null) {
    					 return;
    				 }
		    		 for (int i = 0; i < cellInfo.size(); ++i) {
		    			if (!cellInfo.get(i).isRegistered()) {
		    				continue;
		    			}
		    			if (cellInfo.get(i) instanceof CellInfoLte) {
		    				m_SignalStrength = ((CellInfoLte)cellInfo.get(i)).getCellSignalStrength().getDbm();
		    			}
		    		}
    			}
			}
			catch (Exception e) {
				Log.e("dev02", "onSignalStrengthsChanged failed.");
			}
		}
    }
	
	/**
	 * Cached in onCreate; GetPackageName returns null before that.
	 */
	private String m_PackageName = null;

	/**
	 * Process-wide counter that restarts at 0 in each process; ids are unique only within one run.
	 */
	static int NotificationID = 0;

	static boolean isSDK(SDK sdk) {
		return CURRENT_SDK == sdk;
	}

	/**
	 * Queues a notification for delivery timeDelayed seconds from now and returns its id. No alarm
	 * is set here; CommitAllNotification does that when the activity pauses.
	 */
	@SuppressLint("SimpleDateFormat")
	public synchronized int AddDelayedNotification(String txt, int timeDelayed)
	{
		Log.i("WeNZ", String.format("Entering AFMainActivity.AddDelayedNotification(%d)...", timeDelayed));
		Log.i("WeNZ", "AddDelayedNotification.");
		
		Date date = new Date();
		long time = date.getTime();
		// The 1000L makes the product a long. Example: timeDelayed 90 gives a trigger 90000 ms
		// after now.
		long notificationTriggerTime = time + timeDelayed * 1000L;
		date.setTime(notificationTriggerTime);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		NotificationInfo noti = new NotificationInfo();
		noti.txt = txt;
		noti.date = sdf.format(date);
		// Hour and minute come from local time at the trigger moment; CommitAllNotification uses
		// them with text and date to drop duplicates.
		noti.hour = String.valueOf(date.getHours());
		noti.min = String.valueOf(date.getMinutes());
		noti.id = NotificationID++;
		noti.timeToNotify = notificationTriggerTime;
		upcomingNotifications.add(noti);
		Log.i("WeNZ", "Add notification with text:" + noti.txt + ", date:"
				+ noti.date + ", hour:" + noti.hour + ", min:" + noti.min);
		return noti.id;
	}

    @Override
    protected void  onActivityResult(int requestCode,int  resultCode,Intent data){
        Log.i("AFMainActivity resultCode", Integer.toString(resultCode));
        super.onActivityResult(requestCode, resultCode, data);
        if (isSDK(SDK.VNG)) {
            IMSDKExtendVNG.onActivityResult(requestCode,resultCode,data);
        } else if (isSDK(SDK.VNG_SEA)) {
            IMSDKExtendVNGSEA.onActivityResult(requestCode,resultCode,data);
        }
    }

	@SuppressLint("NewApi")
	private void CheckEnableOpenGLES3AndGPUSkin() {
		// Reads the GLES3 and GPU-skin flags, then writes them back as false and 9999 before
		// acting, so each stored setting applies to one launch only.
		SharedPreferences prefs = this.getSharedPreferences("OpenGLES3Config", 0);
		boolean isEnableGLES3 = prefs.getBoolean("EnableGLES3", false);
		boolean isEnableGPUSkin = prefs.getBoolean("EnableGPUSkin", false);
		int minMemSizeForGPUSkin = prefs.getInt("MemSizeForGPUSkin", 9999);
		SharedPreferences.Editor edit=prefs.edit();

		edit.putBoolean("EnableGLES3", false);
		edit.putBoolean("EnableGPUSkin", false);
		edit.putInt("MemSizeForGPUSkin", 9999);
		edit.commit();

		if(isEnableGLES3)
		{
			try {
				if(isEnableGPUSkin)
				{
					boolean allowGPUSkin;
					String systemMemSize_String = WeNZMessageHub.getRamSize();
					// A null RAM size counts as 0, which fails any threshold above 0. Example: a
					// threshold of 3000 with RAM reported as "2048" turns GPU skin off.
					int systemMemSize = systemMemSize_String != null ? Integer.parseInt(systemMemSize_String) : 0;
					if( systemMemSize >= minMemSizeForGPUSkin ){
						allowGPUSkin = true;
					}
					else {
						allowGPUSkin = false;
					}
					isEnableGPUSkin = allowGPUSkin;
				}

				// Runs before super.onCreate in onCreate, so the native library directory is
				// configured before the base activity starts. A failure only logs, and startup
				// continues.
				Hooker.EnableOpenGLES3AndGPUSkin(this.getApplicationInfo().nativeLibraryDir, isEnableGLES3, isEnableGPUSkin);
			} catch (Exception e) {
				Log.i("AFMainActivity", "EnableOpenGLES3AndGPUSkin Failed. Exception:" + e.toString());
			}
		}
		else
		{
			Log.i("AFMainActivity", "Not Try To EnableOpenGLES3AndGPUSkin");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    Log.i("AFMainActivity", "onCreate");
		WeNZMessageHub.InitActivity(this);

		// ConfigSetting 初始化
        Log.i("AFMainActivity", "Begin init ConfigSetting");
        ConfigSetting.InitActivity(this);

		// 强制横屏显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        final Context context = this.getApplicationContext();

        CheckEnableOpenGLES3AndGPUSkin();

		// Tells the base activity not to request permissions itself; it must be set before its
		// onCreate reads it.
		super.setEnableRequestPermission(false);
		super.onCreate(savedInstanceState);
        ApolloVoiceDeviceMgr.ApolloVoiceDeviceInit(context, UnityPlayer.currentActivity);

        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // set up current sdk
			String sdk = applicationInfo.metaData.getString("CURRENT_SDK");
			if (sdk != null) {
				// Lower-cased so "VNG" and "vng" both match; an unknown or missing value leaves
				// CURRENT_SDK at NONE.
				sdk = sdk.toLowerCase();
				Log.d("CURRENT SDK", "CURRENT_SDK setup as " + sdk);
			} else {
				Log.e("CURRENT SDK", "CURRENT_SDK not setup!!, fill in AndroidManifest.xml");
			}

            if ("stove".equals(sdk))
                CURRENT_SDK = SDK.STOVE;
            else if ("vng".equals(sdk))
    			CURRENT_SDK = SDK.VNG;
            else if ("vng_sea".equals(sdk))
                CURRENT_SDK = SDK.VNG_SEA;
            // Get appid for bugly
            String appIdForBugly = applicationInfo.metaData.getString("APPID_BUGLY");
            // Crash reporting starts only when an app id is present in the manifest meta-data;
            // otherwise it is only logged.
            if(appIdForBugly == null){
                Log.e("Bugly test", "Please set bugly app id in Manifest !!");
            }else{
                Log.e("Bugly test", appIdForBugly);
                CrashReport.initCrashReport(context, appIdForBugly, false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Bugly", "Please set bugly app id in Manifest !!");
        }

        // init the current sdk
        if (isSDK(SDK.VNG)) {
            IMSDKExtendVNG.initialize(this);
            IMSDKExtendVNG.onCreate();
        } else if (isSDK(SDK.VNG_SEA)) {
            IMSDKExtendVNGSEA.initialize(this);
            IMSDKExtendVNGSEA.onCreate();
        } else if (isSDK(SDK.STOVE)) {
            // The STOVE variant starts analytics sessions here, and onResume and onPause then
            // start and end each session.
            IgawCommon.startApplication(UnityPlayer.currentActivity);

            // init facebook sdk
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(context,
                        new FacebookSdk.InitializeCallback() {
                            @Override
                            public void onInitialized() {
                                // activate facebook automatic logging
                                try {
                                    // context is the application context, not an Activity, so this
                                    // branch only runs if getApplicationContext returns an
                                    // Activity.
                                    if ( context instanceof Activity ){
                                        AppEventsLogger.activateApp(((Activity) context).getApplication());
                                    }
                                } catch (Exception e) {
                                    Log.e("FB SDK", "active facebook automatic logging failed : " + e.getMessage());
                                }
                            }
                        });
            }
        }

        // HW 3d touch 初始化
		InitHW3DTouch();

		// Created once; onResume and onDestroy call into it without a null check, so it must exist
		// before them.
		if (m_InputInterceptor == null)
		{
			m_InputInterceptor = new InputInterceptor(this, gamePadEventListener);
		}
		
		HideSystemNavigation();

		m_WifiManager = ((WifiManager) getSystemService(Context.WIFI_SERVICE));
		if (m_WifiManager != null)
		{
			// Cached once here; getWifiSignalStrength reads it again on each call.
			m_WifiInfo = m_WifiManager.getConnectionInfo();
		}

		// 信号强度
		try {
			// The listener is only created here. Nothing is received until startCellInfoListener
			// subscribes it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				m_TelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				m_PhoneStateListener = new WeNZPhoneStateListener();
			}
		} 
		catch (Exception e) {
			Log.e("dev02", "WeNZPhoneStateListener failed." + e.getMessage());
		}
		
		// 电池温度监听
		m_BatInfoReceiver = new BatteryInfoReceiver();
	
		m_PackageName = getPackageName();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("AFMainActivity", "onNewIntent");
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest launch data.
		setIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The interceptor is released after the base teardown, then the GATT and battery receivers
		// that onResume registered are unregistered.
		m_InputInterceptor.OnDestory();

		// Stop everything
		unregisterReceiver(m_GattUpdateReceiver);

		// 电池信息监听卸载
		unregisterReceiver(m_BatInfoReceiver);
		if (m_QBrowserReceiver != null) {
			unregisterReceiver(m_QBrowserReceiver);
		}

		// Unbinding only after a completed bind, with the same connection object
		// getBleServiceConnection returned to bindService.
		if (m_Bound) {
			unbindService(getBleServiceConnection());
		}
		m_BleService = null;

		WeNZMessageHub.OnDestroy();
		if (isSDK(SDK.STOVE)) {
			IMSDKExtendStove.onDestroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Pending notifications become real alarms only here, so anything queued while the
		// activity is in the foreground waits for the next pause.
		CommitAllNotification();
		
		if (m_TelephonyManager != null && m_PhoneStateListener != null) {
			// A mask of 0 (LISTEN_NONE) stops callbacks while paused; m_bIsStartPhoneStateListener
			// stays set so onResume re-subscribes.
			m_TelephonyManager.listen(m_PhoneStateListener, 0);
		}

		if (isSDK(SDK.STOVE)) {
			IMSDKExtendStove.onPause();
			IgawCommon.endSession();  // for igaworks session count
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_InputInterceptor.onResume();
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current value at once and
		// GetBatteryTemperature has data right after resume.
		registerReceiver(m_GattUpdateReceiver, makeGattUpdateIntentFilter());
		registerReceiver(m_BatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		HideSystemNavigation();
		if (m_bIsStartPhoneStateListener) {
			startCellInfoListener();
		}

		if (isSDK(SDK.VNG)) {
			IMSDKExtendVNG.onResume();
		} else if (isSDK(SDK.VNG_SEA)) {
			IMSDKExtendVNGSEA.onResume();
		} else if (isSDK(SDK.STOVE)) {
			IMSDKExtendStove.onResume();
			IgawCommon.startSession(UnityPlayer.currentActivity);  			// for igaworks session count
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		if (isSDK(SDK.STOVE)) {
			IMSDKExtendStove.onStart();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (isSDK(SDK.STOVE)) {
			IMSDKExtendStove.onStop();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Forwards focus changes to the Unity player, which pauses or resumes its rendering on
		// them.
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Set Brightness
	public void SetBrightness(final int brightness) {
		// Posts to the main-thread handler, because window attributes are changed there.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i("af", "SetBrightness");
				setBrightness(brightness);
			}
		});
	}
	
	public void setBrightness(int brightness) {

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Maps 0..255 onto the 0..1 window range. Example: 128 gives about 0.502 and 255 gives
		// 1.0.
		lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
		Log.d("dev04", "set  lp.screenBrightness == " + lp.screenBrightness);
		// Apply the change
		getWindow().setAttributes(lp);
	}
	
	@TargetApi(19)
	private void HideSystemNavigation()
	{
	}
	
	public void InitInput() {
		// Until this is called every dispatch override below swallows input, so the game receives
		// no keys, touches or motion events.
		bEnableInput = true;
	}

	private void check3DTouchSupported() {
		// Reset first so a failed probe leaves 3D touch off. Only NoExtAPIException is caught, and
		// it is thrown where the vendor extension is absent.
		m_b3DTouchSupported = false;
		try {
			m_touchForceMgrForHW = new TouchForceManager(this);
			if (m_touchForceMgrForHW != null) {
				m_b3DTouchSupported = m_touchForceMgrForHW.isSupportForce();
				// The manager is kept only when force touch is reported; otherwise the reference
				// is dropped.
				if (!m_b3DTouchSupported) {
					Log.i("dev01", "3d touch not supported.");
					m_touchForceMgrForHW = null;
				} else {
					Log.i("dev01", "3d touch supported.");
				}
			}
		} catch (NoExtAPIException e) {
			Log.e("dev01", "init: TouchForceManager" + e.getMessage());
			m_touchForceMgrForHW = null;
		}
	}
	
	private void InitHW3DTouch() {
		check3DTouchSupported();
		// The native hook is installed only on devices with force touch; HookFunc returning 0
		// means success. A failure is logged and startup continues.
		if (m_b3DTouchSupported) {
			try
	        {
				Log.i("dev01", String.valueOf(Hooker.GetModuleAddr()));
				if( Hooker.HookFunc() == 0 ) {
					Log.i("dev01", "Hook func succ.");
				}
				else{
					Log.i("dev01", "Hook func failed.");
				}
	        }catch (Exception e)
	        {
				Log.e("dev01", "Load hook.so failed.");
	        }
		}
	}
	
	public void Req3DTouchSupportedInfo() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i("dev01", "Req 3d Touch Supported Info");
				// Replies only when 3D touch is supported; unsupported devices get no message, so
				// the game has to treat silence as false.
				if (m_b3DTouchSupported) {
					UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "TouchInput_Enable3DTouch_true");
				}
			}
		});
	}

	// game pad input event interface
    IGamePadEventListener gamePadEventListener = new IGamePadEventListener() {

        @Override
        public void onGamePadAxisEvent(AxisEvent event) {
            // Each axis event sends two messages, left stick X/Y and right stick Z/RZ, each value
            // with two decimals, for example GamePadInput_AxisEvent_LeftAxis_0.50_-1.00.
            UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "GamePadInput_AxisEvent_" + "LeftAxis" + "_" + String.format("%.2f", event.getLeft3DX()) +
                    "_" + String.format("%.2f", event.getLeft3DY()));
            UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "GamePadInput_AxisEvent_" + "RightAxis" + "_" + String.format("%.2f", event.getRight3DZ()) +
									"_" + String.format("%.2f", event.getRight3DRZ()));
        }

        @Override
        public void onGamePadButtonEvent(ButtonEvent event) {
            handlerButtonEvent(event);
            // Composite button and state events below have empty handlers and reach the game as
            // nothing.
            Log.d("dev01", "OnGameSirBtnEvent:" + event.getAction() + "  " + event.getKeyCodeStr(event.getKeyCode()));
        }

        @Override
        public void onGamePadCompositeButtonEvent(CompositeButtonEvent event) {
        }

        @Override
        public void onGamePadStateEvent(String jsonString) {
        }

    };

    /**
     * Turns a colon-separated Bluetooth address into 6 bytes. Each byte is read from two hex
     * characters, then index skips 3 to pass the colon; for example "0A:1B:..." gives 0x0A, 0x1B.
     * It stops after 6 bytes or at the end of the string.
     */
    private byte[] BtaddrToHex(String addr){
		byte[] btAddrByte = new byte[6];
		int index = 0;
		int arrayIndex = 0;
		int len = addr.length();
		while((index < len) && (arrayIndex < 6)) {
			btAddrByte[arrayIndex] = (byte)Integer.parseInt(addr.substring(index, index + 1) + addr.substring(index + 1, index + 2), 16);
			index += 3;
			arrayIndex++;
		}

		return btAddrByte;
	}

	/**
	 * These four actions are the only broadcasts that reach m_GattUpdateReceiver; onResume
	 * registers it with this filter.
	 */
	private IntentFilter makeGattUpdateIntentFilter() {
	    final IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
	    intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
	    intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
	    intentFilter.addAction("KEY_CODE_FROM_SERVICE_SDK");

	    return intentFilter;
	}
	
	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	private final BroadcastReceiver m_GattUpdateReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
	        // Nothing is sent on connect: the game hears success only after services are
	        // discovered and the handle characteristic is found.
	        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
	        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// Result code 1 means failure here and in connectToGamePad and autoConnect; a
				// disconnect is reported the same way as a failed connect.
				UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "GamePadInput_ConnectResult_1");
	        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
	            // Code 0 is sent only when displayGattServices finds the handle characteristic and
	            // the service still exists.
	            if(m_BleService != null && displayGattServices(m_BleService.getSupportedGattServices()))
	            {
    				// Connect to GamePad succ
    				UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "GamePadInput_ConnectResult_" + Integer.toString(0));
	            }
	        }
	        else if ("KEY_CODE_FROM_SERVICE_SDK".equals(action))
	        {
	        }
	    }
	};

	// Finds the GameSir handle characteristic and hands it to the BLE service.
	@SuppressLint("NewApi")
	private Boolean displayGattServices(List<BluetoothGattService> gattServices) {
		// Returns true at the first handle characteristic found inside the gamepad service, after
		// giving it to the BLE service and vibrating the pad. It returns false when no match
		// exists, when the service is gone, or on any exception.
		if (gattServices == null) {
			return false;
		}

		try {
			for (BluetoothGattService gattService : gattServices) {
				String uuid = gattService.getUuid().toString();
				// Services and characteristics are compared by the string form of their UUIDs.
				if (!GattAttributes.GAMESIR_BLE_SERVICE_UUID_STR.equals(uuid)) {
					continue;
				}
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
				if (gattCharacteristics == null) {
					continue;
				}
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					if (!gattCharacteristic.getUuid().toString().equals(GattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR)) {
						continue;
					}
					if (m_BleService != null) {
						m_BleService.m_BleGC = gattCharacteristic;
						// Encoding mode on the service follows the GamePad.BLEUseEncode flag.
						if (GamePad.BLEUseEncode) {
							m_BleService.ChangeToEncodeCharacteristic(true);
						} else {
							m_BleService.ChangeToEncodeCharacteristic(false);
						}
						vibrateGamePad();
						return true;
					}
					// Reached only when the characteristic matched but the BLE service is null, so
					// the search stops early.
					return false;
				}
			}
		} catch (Exception e) {
			Log.e("dev01", "displayGattServices exception:" + e.getMessage());
			return false;
		}

		return false;
	}
	
	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		// Scan stops are matched by callback instance, so the callback is made once and kept on
		// the BLEHelper singleton; startLeScan and every stopLeScan then get the same object.
		if (BLEHelper.getInstance() == null) {
			return;
		}

		if (BLEHelper.getInstance().m_LeScanCallback == null) {
			BLEHelper.getInstance().m_LeScanCallback = new BluetoothAdapter.LeScanCallback() {
		        @Override
		        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
		        	// Scan results arrive on a binder thread; the match and connect run on the UI
		        	// thread, where the device field and service binding are handled.
		        	runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                	if(IsMatchDevice(device)) {
								m_BluetoothDevice = device;
								connectBleDevice();
		                	}
		                }
		            });
		        }
		    };
		}

	    // Each scan stops after 5000 ms. No match in that time sends no message to the game.
	    if (enable) {
	    	Log.d("dev01", "Scan ble device.");
	        // Stops scanning after a pre-defined scan period.
	        handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                m_BluetoothAdapter.stopLeScan(BLEHelper.getInstance().m_LeScanCallback);
	            }
	        }, 5000);

	        // m_BluetoothAdapter must already be set; autoConnect does that before calling here.
	        m_BluetoothAdapter.startLeScan(BLEHelper.getInstance().m_LeScanCallback);
	    } else {
	    	m_BluetoothAdapter.stopLeScan(BLEHelper.getInstance().m_LeScanCallback);
	    }
	}
	
	@SuppressLint("NewApi")
	private void autoConnect() {
		Log.i("dev01", "Auto Connect");
		
		// The adapter is fetched once and reused; a device without an adapter sends failure code 1
		// and no scan starts.
		if (m_BluetoothAdapter == null)
		{
			// Initializes Bluetooth adapter.
			Log.i("dev01", "get bluetooth manager.");
			final BluetoothManager bluetoothManager =	(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			Log.i("dev01", "get adapter.");
			m_BluetoothAdapter = bluetoothManager.getAdapter();
			// Checks if Bluetooth is supported on the device.
			if (m_BluetoothAdapter == null) {
				Log.e("dev01", "Connect to GamePad Failed, can not get the BluetoothAdapter.");
				UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "GamePadInput_ConnectResult_" + Integer.toString(1));
				return;
			}
		}
		
		scanLeDevice(true);
	}
	
	public void ConnectToGamePad() {
		// Delays by 1 ms so the connect chain runs later on the main thread instead of inside the
		// caller.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("dev01", "Connect to GamePad");
				connectToGamePad();
			}
		}, 1);
	}
	
	@SuppressLint("NewApi")
	private boolean IsMatchDevice(BluetoothDevice device) {
		Log.d("dev01", "device name:" + device.getName() + " " + device.getAddress());

		if (TextUtils.isEmpty(device.getName())) {
			return false;
		}
		// Both tests must pass: the name has to contain "gamesir" in any case, and the address has
		// to contain "86". Devices with no name never match.
		if (device.getName().toLowerCase().contains("gamesir")){
			return device.getAddress().contains("86");
		}
		return false;
	}

	private void vibrateGamePad() {
		if (m_BleService != null)
		{
			Log.i("dev01", "start vibrate BLE GamePad");
			m_BleService.Alert();
		}
	}
	
	public void VibrateGamePad() {
		vibrateGamePad();
	}
	
	private void connectBleDevice() {
	    // Automatically connects to the device upon successful start-up initialization.
		Log.d("dev01", "Start connect to the ble device.");

		// pass the device's mac to the game pad
		String addr = m_BluetoothDevice.getAddress();
		// The gamepad gets the address as 6 raw bytes before any connection attempt.
		GamePad.setBTMac(BtaddrToHex(addr));

		// The first match binds the service, and the connection happens in onServiceConnected;
		// later matches connect straight through the bound service.
		if (m_BleService == null) {
			Log.i("dev01", "Bind service.");
			Intent bleSVC = new Intent(this, BluetoothLeService.class);
	    	bindService(bleSVC, getBleServiceConnection(), BIND_AUTO_CREATE);
		} else if (m_BleService != null) {
			m_BleService.connect(addr);
		}
	}

	/**
	 * Made once and reused, so unbindService in onDestroy receives the same object that
	 * bindService got.
	 */
	ServiceConnection getBleServiceConnection() {
		if (m_BleServiceConnection == null) {
			m_BleServiceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName componentName, IBinder service) {
					m_BleService = ((BluetoothLeService.LocalBinder) service).getService();
					// A failed service init finishes the whole activity.
					if (!m_BleService.init()) {
						finish();
					} else {
						m_BleService.connect(m_BluetoothDevice.getAddress());
					}
					// m_Bound becomes true only in the bind callback, also when init failed, and
					// onDestroy unbinds only when it is true.
					m_Bound = true;
				}

				@Override
				public void onServiceDisconnected(ComponentName componentName) {
					// Called when the service process dies unexpectedly; the next match then binds
					// again.
					m_BleService = null;
					m_Bound = false;
				}
			};
		}
		return m_BleServiceConnection;
	}
	
	@SuppressLint("NewApi")
	private void connectToGamePad() {
		// Check OS version
        if (Build.VERSION.SDK_INT < 18) {
        	// API 18 is where the BLE APIs used here start; older systems get failure code 1 at
        	// once.
        	Log.e("dev01", "Connect to GamePad Failed, device os version too low.");
        	UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "GamePadInput_ConnectResult_" + Integer.toString(1));
        	return;
        }
        
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        	Log.e("dev01", "Connect to GamePad Failed, device dose not support BLE.");
        	UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "GamePadInput_ConnectResult_" + Integer.toString(1));
        	return;
        }		

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        autoConnect();
	}
	
	private void disconnectToGamePad() {
		if (m_BleService != null)
		{
			m_BleService.disconnect();
		}
	}
	
	public void DisconnectToGamePad() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i("dev01", "Disconnect to GamePad");
				disconnectToGamePad();
			}
		});
	}
	
	private void handlerButtonEvent(ButtonEvent event) {
		int keyCode = event.getKeyCode();
		// Example: a button press with action 0 and key code 96 sends GamePadInput_BtnEvent_0_96.
		UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "GamePadInput_" +"BtnEvent" + "_" + Integer.toString(event.getAction()) + "_" + Integer.toString(keyCode));
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true marks the event as handled, so it is dropped before it reaches any view
		// while input is disabled; the same holds in the other dispatch overrides.
		if(!bEnableInput)
		{
			return true;	
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
	 public boolean dispatchPopulateAccessibilityEvent (AccessibilityEvent event) {
		if(!bEnableInput)
		{
			return true;	
		}
		else
		{
			return super.dispatchPopulateAccessibilityEvent(event);
		}
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		if(!bEnableInput)
		{
			return true;	
		}
		else
		{
			return super.dispatchGenericMotionEvent(event);
		}
	}
	
	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		if(!bEnableInput)
		{
			return true;	
		}
		else
		{
			return super.dispatchKeyShortcutEvent(event);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Log.i("dev01", "Dispatch touch event.");

		// On force-touch devices, down, up and move events go only to the game, with raw screen
		// position and pressure, even when input is enabled. For example, a touch at (540, 960)
		// sends TouchInput_Update3DTouchInfo_540_960_0.85. Other actions continue below.
		if (m_b3DTouchSupported) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					float pressure = event.getPressure();
					int xInt = (int)event.getRawX();
					int yInt = (int)event.getRawY();
					UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "TouchInput_Update3DTouchInfo_" +  Integer.toString(xInt) +"_"+  Integer.toString(yInt) +"_" + String.format("%.2f", pressure));
					return true;
				default:
					break;
			}
		}
		
		if (!bEnableInput)
		{
			return true;	
		}
		else
		{
			return super.dispatchTouchEvent(event);
		}
	}
	
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		if (!bEnableInput)
		{
			return true;	
		}
		else
		{
			return super.dispatchTrackballEvent(event);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape is forced again after every configuration change before the Unity player hears
		// about it.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mUnityPlayer.configurationChanged(newConfig);
	}
	
	/**
	 * Returns the total private dirty memory of this process in kilobytes, or 0 when the service
	 * is missing or the query throws. The other parts are only logged.
	 */
	public int getAppMemUse()
	{
		int heapSize = 0;
		
		try {
			int[] pid = new int[] {android.os.Process.myPid()};
			ActivityManager aManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			if (aManager != null) {
				Debug.MemoryInfo[] memInfo = aManager.getProcessMemoryInfo(pid);
				heapSize = memInfo[0].getTotalPrivateDirty();
				//整体内存==dalvik+native+eglMtrack+other
				//尝试查看每个部分分别占用多少内存
				Log.i("dev03", "dalvikPrivateDirty " + memInfo[0].dalvikPrivateDirty);
				Log.i("dev03", "dalvikPss " + memInfo[0].dalvikPss);
				Log.i("dev03", "dalvikSharedDirty " + memInfo[0].dalvikSharedDirty);
				Log.i("dev03", "nativePrivateDirty " + memInfo[0].nativePrivateDirty);
				Log.i("dev03", "nativePss " + memInfo[0].nativePss);
				Log.i("dev03", "otherPrivateDirty " + memInfo[0].otherPrivateDirty);
				Log.i("dev03", "otherPss " + memInfo[0].otherPss);
				Log.i("dev03", "otherSharedDirty " + memInfo[0].otherSharedDirty);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return heapSize;
	}
	
	/**
	 * Sums the first seven counters of the aggregate line in /proc/stat. The line starts with
	 * "cpu" and two spaces, so index 1 is empty and indices 2 to 8 hold user, nice, system, idle,
	 * iowait, irq and softirq. Example: "cpu  100 0 50 800 10 0 5" gives 965 ticks.
	 */
	public long getTotalCPUTime() {
		String[] cpuInfos = null; 
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000))
		{
	        String load = reader.readLine(); 
			cpuInfos = load.split(" ");  
		} catch (IOException e) {
			e.printStackTrace(); 
			// An unreadable file gives 0, as WeNZMessageHub does without an activity.
			return 0;
		}
		
		// Idle time is included, so this is elapsed CPU time for all states. Sampling it twice
		// together with getAppProcessCPUTime gives the process's share of the difference.
		long totalCPUTime = Long.parseLong(cpuInfos[2])  
                + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])  
                + Long.parseLong(cpuInfos[6])  
                + Long.parseLong(cpuInfos[5])  
                + Long.parseLong(cpuInfos[7])  
                + Long.parseLong(cpuInfos[8]);  
		
		return totalCPUTime;
	}
	
	/**
	 * Reads this process's stat line, where split indices 13 to 16 are user, system and waited-for
	 * children's user and system time in clock ticks. Example: 120, 30, 0, 0 gives 150.
	 */
	public long getAppProcessCPUTime() {
		String[] cpuInfos = null;  
		int pid = android.os.Process.myPid();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000))
		{
			String load = reader.readLine();  
			
			cpuInfos = load.split(" ");  
		} catch (IOException e) {
		    e.printStackTrace();  
			// An unreadable file gives 0, as WeNZMessageHub does without an activity.
			return 0;
		}

		long appCPUTime = Long.parseLong(cpuInfos[13])  
		        + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])  
		        + Long.parseLong(cpuInfos[16]);  
		return appCPUTime;
	}
	
	@SuppressLint("NewApi")
	public int getSignalStrength() {
		int retStrength = 0;

		// Returns the LTE dBm last stored by the listener, for example -95, or 0 when no listener
		// exists or no LTE cell was seen.
		if (m_PhoneStateListener != null) {
			retStrength = m_PhoneStateListener.getSignalStrength();
			Log.e("dev02", "getSignalStrength: " + retStrength);
		}

		return retStrength;
	}

	@SuppressLint("NewApi")
	private void StartQBrowserWhenInstalled() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null) {
					return;
				}
				String action = intent.getAction();
				if (TextUtils.isEmpty(action)) {
					return;
				}
				if (!action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
					return;
				}					

				String packageName = intent.getDataString();
				// The data string has the form "package:<name>", and the 8 characters of
				// "package:" are cut off.
				packageName = packageName.substring(8);
				if (TextUtils.equals(packageName, "com.tencent.mtt")) {
					PackageManager pm = context.getPackageManager();
					PackageInfo pi = null;
					try {
						pi = pm.getPackageInfo(packageName, 0);
					} catch (Exception e) {
					}
					// The receiver demands a version above 611710, while CheckQBrowserValid
					// accepts 611710 itself.
					if (pi != null && pi.versionCode > 611710) {
						StartQBrowserDownloadApp();
					}
				}
			}
		};
		// One receiver at a time: a later call replaces the earlier one, and onDestroy removes it.
		if (m_QBrowserReceiver != null) {
			unregisterReceiver(m_QBrowserReceiver);
		}
		m_QBrowserReceiver = receiver;
		registerReceiver(receiver, filter);
	}

	public boolean CheckQBrowserValid() {
		// False when the package is not installed, since getPackageInfo then throws and pi stays
		// null.
		PackageManager pm = getApplicationContext().getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo("com.tencent.mtt", 0);
		} catch (Exception e) {
		}
		return pi != null && pi.versionCode >= 611710;
	}

	public void DownloadQBrowser() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://mdc.html5.qq.com/d/directdown.jsp?channel_id=23279");
		intent.setData(content_url);
		startActivity(intent);
		// The download page opens first; the install receiver is then registered so the install
		// that follows can open the app page.
		StartQBrowserWhenInstalled();
	}

	@SuppressLint("NewApi")
	public void StartQBrowserDownloadApp() {
		String mAndroidPkgName = getPackageName();
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setPackage("com.tencent.mtt");
		// The deep link carries this app's own package name, so the browser's market page shows
		// this app.
		String deepLink = "mttbrowser://url=qb://market/softdetail?pkgname="
							+ mAndroidPkgName + "&b_f=060101&action=2";
		intent.setData(Uri.parse(deepLink));
		// Failures to start, for example when the browser is missing, are only printed.
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void RegisterXGPush(String userID) {
	}


	public synchronized void RemoveAllNotifications() {
		Log.i("WeNZ", "Entering AFMainActivity.RemoveAllNotifications()...");
		upcomingNotifications.clear();
		// Every committed id, also those of earlier runs (the counter restarts at 0), is kept in preferences.
		SharedPreferences committed = getSharedPreferences("WeNZNotifications", 0);
		for (String id : committed.getAll().keySet()) {
			RemoveNotification(Integer.parseInt(id));
		}
		committed.edit().clear().commit();
	}

	// Drops the notification whether it is still pending, scheduled or already shown.
	public synchronized void RemoveNotification(int notificationID) {
		// Walks backwards so removing an item does not skip the next one; every queued entry with
		// the id goes.
		for (int i = upcomingNotifications.size() - 1; i >= 0; i--) {
			if (upcomingNotifications.get(i).id == notificationID) {
				upcomingNotifications.remove(i);
			}
		}
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(NotificationIntent(notificationID, null));
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationID);
	}
	
	public void registerXGPush(String userID) {
	}
	
	public void showLoadingAnim() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The layout and the loadingImg view are looked up by name at runtime, so renaming
				// either resource breaks this without a compile error.
				if (loadingFrame == null) {
					Log.i("dev05", "ShowLoadingAnim 1");
					LayoutInflater inflater = LayoutInflater.from(UnityPlayer.currentActivity);
					int viewId = getResources().getIdentifier("loading_frame", "layout", getPackageName());
					loadingFrame = inflater.inflate(viewId, null);
					Log.i("dev05", "ShowLoadingAnim 2");
					// The overlay fills the Unity player view and sits above the game.
					mUnityPlayer.addView(loadingFrame, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
					));
					Log.i("dev05", "ShowLoadingAnim 3");
					getLoadingAnim().start();
					Log.i("dev05", "ShowLoadingAnim 4");
				}else{
					// Reached only when show is called again before hide, so the frame is still
					// attached; it is shown again and the animation restarted.
					Log.i("dev05", "ShowLoadingAnim 5");
					loadingFrame.setVisibility(View.VISIBLE);
					getLoadingAnim().start();
					Log.i("dev05", "ShowLoadingAnim 6");
				}
			}
		});
	}

	public void hideLoadingAnim() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i("dev05", "hideLoadingAnim 1");
				// The animation stops before the view leaves the player; the nulled field makes
				// the next show inflate a new frame.
				if (loadingFrame != null) {
					getLoadingAnim().stop();
					loadingFrame.setVisibility(View.GONE);

					mUnityPlayer.removeView(loadingFrame);

					// Destroy the local reference
					loadingFrame = null;
					Log.i("dev05", "hideLoadingAnim 2");
				}
			}
		});
	}

    /**
     * Returns null when no frame exists. The loadingImg background must be an AnimationDrawable,
     * or the cast throws.
     */
    private AnimationDrawable getLoadingAnim(){
        AnimationDrawable anim=null;
        if(loadingFrame!=null){
            int id = getResources().getIdentifier("loadingImg", "id", getPackageName());
            ImageView iv = (ImageView)loadingFrame.findViewById(id);
            anim=(AnimationDrawable)iv.getBackground();
        }
        return anim;
    }

	private Bitmap decodeBitmap(byte[] data) {
		// The whole array is decoded; the result is null when the bytes are not a supported image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public void saveImageIntoAlbum(final byte[] data) {
		// Both save methods post to the main handler and send Screenshot_YES or Screenshot_NO to
		// the game when finished.
		handler.post(new Runnable() {
			@Override
			public void run() {
				doSaveImage(data);
			}
		});
	}

	public void saveImageIntoAlbum2(final byte[] data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				doSaveImage2(data);
			}
		});
	}

	// Saves the screenshot into Pictures/cf and lets the media scanner pick it up
	protected void doSaveImage(byte[] data) {
		File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File albumDir = new File(picturesDir, "cf");
		// File names use a 24-hour clock ("HH") and colons, following the pattern
		// cf_yyyy-MM-dd_HH:mm:ss.png. Screenshot_YES is sent only after the media scan completes.
		// Screenshot_NO is sent when the write fails.
		String fileName = String.format("cf_%s.png", DateFormat.format("yyyy-MM-dd_HH:mm:ss", new Date()).toString());
		File imageFile = new File(albumDir, fileName);
		try {
			albumDir.mkdirs();
			// The bytes are written unchanged, so they must already be PNG data to match the .png
			// name. The stream is closed in finally, even when the write fails.
			OutputStream os = new FileOutputStream(imageFile);
			try {
				os.write(data);
			} finally {
				os.close();
			}
			MediaScannerConnection.scanFile(this, new String[] { imageFile.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.i("dev06", "Scanned " + path + ":");
							Log.i("dev06", "-> uri=" + uri);
							UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "Screenshot_YES");
						}
					});
		} catch (IOException e) {
			Log.w("dev06", "Error saving image: " + imageFile, e);
			UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "Screenshot_NO");
		}
	}

	// Saves the screenshot through the MediaStore
	protected void doSaveImage2(byte[] data) {
		try {
			Bitmap bitmap = decodeBitmap(data);
			// The content resolver stores the bitmap in the shared image collection and returns a
			// content URI string, or null on failure; the empty strings leave title and
			// description blank.
			String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
			if (url != null) {
				// The scan is given that content URI string rather than a file path; success is
				// still reported only from the scan callback.
				MediaScannerConnection.scanFile(this, new String[] { url }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
								Log.i("dev07", "Scanned " + path + ":");
								Log.i("dev07", "-> uri=" + uri);
								UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "Screenshot_YES");
							}
						});
			} else {
				Log.i("dev07", "insertImage failed");
				UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "Screenshot_NO");
			}
		} catch (Exception e) {
			Log.i("dev07", "save image failed : " + e.getMessage());
			UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "Screenshot_NO");
		}
	}

	public int getScreenBrightness()
	{
		ContentResolver cResolver = getContentResolver();
		int defVal = 0;
		try
		{
			// Returns the system-wide brightness setting, on the same 0..255 scale that
			// setBrightness accepts, or 0 when the setting cannot be read.
			defVal = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return defVal;
	}

	public int getWifiSignalStrength() {
		int retStrength = 0;

		if (m_WifiManager != null)
		{
			// Connection info is fetched again on each call, so the RSSI is current; for example
			// -55 dBm. It is 0 without a Wi-Fi manager.
			m_WifiInfo = m_WifiManager.getConnectionInfo();
			if (m_WifiInfo != null)
			{
				retStrength = m_WifiInfo.getRssi();
				Log.e("dev02", "getWifiSignalStrength: " + retStrength);
			}
		}

		return retStrength;
	}

	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void startCellInfoListener() {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				return;
			}
			// Cell info needs coarse location, so without that permission nothing is registered
			// and the flag stays false.
			if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				if (m_TelephonyManager != null && m_PhoneStateListener != null ) {
					// Only signal-strength events are requested; they trigger
					// onSignalStrengthsChanged, which reads the cell list again.
					m_TelephonyManager.listen(m_PhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
					m_bIsStartPhoneStateListener = true;
					Log.e("dev02", "StartCellInfoListener success.");
				}
			}
		} catch (Exception e) {
			Log.e("dev02", "StartCellInfoListener failed." + e.getMessage());
		}
	}

	public float GetBatteryTemperature() {
		// Throws if called before onCreate, because the receiver is created there.
		return m_BatInfoReceiver.GetTemp();
	}

	// The alarm shows the text through LocalPushReceiver. The action of its own keeps these alarms
	// apart from the login SDK's local push alarms, which use the same receiver and ids from 0.
	private PendingIntent NotificationIntent(int notificationID, String txt) {
		// Cancelling needs the same action, component and request code as scheduling, so any
		// change here must keep both callers in step.
		Intent intent = new Intent("WeNZ.LocalNotification", null, this, LocalPushReceiver.class);
		intent.putExtra(LocalPushReceiver.EXTRA_ID, notificationID);
		intent.putExtra(LocalPushReceiver.EXTRA_MESSAGE, txt);
		// The request code is the notification id, so each id gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT puts the newest text into an existing one.
		return PendingIntent.getBroadcast(this, notificationID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void CommitNotification(NotificationInfo noti) {
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, noti.timeToNotify,
				NotificationIntent(noti.id, noti.txt));
		// Records the id as a key, so RemoveAllNotifications can cancel it even from a later run.
		getSharedPreferences("WeNZNotifications", 0).edit().putBoolean(String.valueOf(noti.id), true).commit();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isSDK(SDK.VNG)) {
            IMSDKExtendVNG.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (isSDK(SDK.VNG_SEA)) {
            IMSDKExtendVNGSEA.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
	}

	public String GetPackageName()
	{
		return m_PackageName;
	}

	/**
	 * Returns "Wifi", "2G", "3G", "4G" or the literal default, spelled as in the code. Mobile
	 * subtypes not listed, and disconnected states, keep the default. Example: HSPA gives "3G".
	 */
	public String GetNetworkType()
	{
		String netType = "Unkwnown";

		Context context = getApplicationContext();
		ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		if (info != null && info.isConnected())
		{
			String name = info.getTypeName();
			// The type name is compared without regard to case, and only WIFI and MOBILE are
			// examined.
			if (name.equalsIgnoreCase("WIFI"))
			{
				netType = "Wifi";
			}
			else if (name.equalsIgnoreCase("MOBILE"))
			{
				TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				switch (telMgr.getNetworkType())
				{
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN: {
					netType = "2G";
					break;
				}
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS: {
					netType = "3G";
					break;
				}
				case TelephonyManager.NETWORK_TYPE_LTE: {
					netType = "4G";
					break;
				}
				}
			}
		}

		return netType;
	}

	public String GetDeviceInfo()
	{
		// Joins the build fields with single spaces, skipping any that are null; the string starts
		// with DEVICE, or with a space when DEVICE is null.
		String di = "";
		if (android.os.Build.DEVICE != null)
		{
			di += android.os.Build.DEVICE;
		}
		if (android.os.Build.DISPLAY != null)
		{
			di += " " + android.os.Build.DISPLAY;
		}
		if (android.os.Build.ID != null)
		{
			di += " " + android.os.Build.ID;
		}
		if (android.os.Build.PRODUCT != null)
		{
			di += " " + android.os.Build.PRODUCT;
		}
		if (android.os.Build.DEVICE != null)
		{
			di += " " + android.os.Build.DEVICE;
		}
		if (android.os.Build.BOARD != null)
		{
			di += " " + android.os.Build.BOARD;
		}
		if (android.os.Build.MANUFACTURER != null)
		{
			di += " " + android.os.Build.MANUFACTURER;
		}
		if (android.os.Build.HARDWARE != null)
		{
			di += " " + android.os.Build.HARDWARE;
		}
		if (android.os.Build.TAGS != null)
		{
			di += " " + android.os.Build.TAGS;
		}
		if (android.os.Build.BRAND != null)
		{
			di += " " + android.os.Build.BRAND;
		}
		return di;
	}

	public String GetNetworkOperatorName()
	{
		Context context = getApplicationContext();
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String n = "Unkwnown";
		// Returns the default only when there is no telephony service; otherwise it returns the
		// operator name, which can be empty without a SIM.
		if(tm != null) 
		{
			n = tm.getNetworkOperatorName();
		}
		return n;
	}
	
	// local notification 相关
	static class NotificationInfo{
		/**
		 * id keys the alarm and the preference entry, and timeToNotify is the epoch time in
		 * milliseconds for the alarm. txt, date (yyyyMMdd), hour and min are used only to detect
		 * duplicates.
		 */
		int id;
		long timeToNotify;
		String txt;
		String date;
		String hour;
		String min;
	}

    /**
     * Guarded by this activity's lock through the synchronized add, remove and commit methods.
     */
    ArrayList<NotificationInfo> upcomingNotifications = new ArrayList<>();

    /**
     * Schedules each queued notification that lies in the future and is not a duplicate, then
     * empties the queue whether or not each item was scheduled.
     */
    private synchronized void CommitAllNotification() {
		Date currentTime = new Date();
        ArrayList<NotificationInfo> notificationsSent = new ArrayList<>();
        ArrayList<NotificationInfo> notificationsViewed = new ArrayList<NotificationInfo>();
        for(int i=0;i < upcomingNotifications.size(); i++){
            NotificationInfo noti = upcomingNotifications.get(i);
            Date notificationTime = new Date(noti.timeToNotify);
            boolean isDuplicateNoti = false;
            for(int j=0;j<notificationsViewed.size();++j)
            {
                NotificationInfo viewedNotification = notificationsViewed.get(j);
                // Two items count as duplicates when text, date, hour and minute all match. The
                // first in queue order wins. Example: two "Energy full" entries both due at 20:05
                // on the same day give one alarm.
                if(TextUtils.equals(viewedNotification.txt, noti.txt) && TextUtils.equals(viewedNotification.date, noti.date)
                        && TextUtils.equals(viewedNotification.hour, noti.hour) && TextUtils.equals(viewedNotification.min, noti.min))
                {
                    isDuplicateNoti = true;
                    break;
                }
            }
            // Past-due items are dropped without scheduling; time is compared at millisecond
            // precision against the moment this method started.
            if( !isDuplicateNoti && noti != null && notificationTime.after(currentTime))
            {
                notificationsViewed.add(noti);
                notificationsSent.add(noti);
                CommitNotification(noti);
            }
        }

        // Clearing means an item queued before this pause is never committed twice; items that
        // were skipped are lost as well.
        upcomingNotifications.clear();
    }
}
