/*
 * Bridges native Android queries and actions to a Unity game. Static methods read device facts
 * directly, such as storage paths, CPU frequency and ABI, RAM, UDP socket statistics, package
 * version and signature, sensors and the camera, or they forward calls to the registered
 * AFMainActivity. Some results go back to the game through UnityPlayer.UnitySendMessage to
 * GameClient.OnNativeMsgRecv. InitActivity should run first: it stores the activity in the eagerly
 * created singleton and loads the device white list that RankDevice matches against.
 * BeginCheckDeviceCondition starts a timed task that compares cpu0's current frequency with the
 * maximum cached by CacheMaxCPUFreq and reports any steady cap to the game, and OnDestroy stops
 * it.
 */
package com.tencent.tmgp.cf;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeNZMessageHub
{
	/**
	 * Polls the cpu0 frequency to tell a sustained cap from a normal reading. The static sScheduler
	 * and sHandle pair keeps at most one check scheduled.
	 */
	private static class CPUFreqLimitCheckTimerTask implements Runnable
	{
		/**
		 * The executor is shared by every task instance; BeginCheckDeviceCondition creates it
		 * lazily and creates it again after ShutDown.
		 */
		public static ScheduledExecutorService sScheduler = null;
		/**
		 * Holds the latest scheduled run. OnComplete, ShutDown and a new BeginCheckDeviceCondition
		 * cancel through it.
		 */
		public static ScheduledFuture<?> sHandle = null;
				
		/**
		 * Receives the result. With no owner, OnComplete neither reports nor cancels, so the
		 * periodic runs go on.
		 */
		public WeNZMessageHub Owner = null;
		
		/**
		 * Cancels the current run with interruption, then stops the executor so no further runs
		 * start. Each step catches its own exception, so a failed cancel still lets the shutdown
		 * happen.
		 */
		public static void ShutDown()
		{
			try
			{
				if (sHandle != null)
				{
					sHandle.cancel(true);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			try
			{
				if (sScheduler != null)
				{
					sScheduler.shutdown();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}	
		}
		
		/**
		 * Frequency recorded when ten low samples remain. Later low samples must equal it, or the
		 * countdown restarts.
		 */
		int CurCPUFreqLimitation = -1;
		/**
		 * Low readings still needed before a cap counts as confirmed. At the 30 ms period, 20
		 * samples take at least 600 ms.
		 */
		int LeftExecTimes = 20;		
		/**
		 * Counts every run across restarts, so a frequency that keeps changing still ends the
		 * check on the 81st run, about 2.4 s after start.
		 */
		int TotalExecTimes = 0;
		
		/**
		 * Cancels with false because this call runs inside the scheduled task, and interrupting
		 * would hit the very run that is reporting.
		 */
		void OnComplete(int CPUFreqLimitation) 
		{
			if (Owner!=null)
			{
				Owner.ReportCPUFreqLimitCheckResult(CPUFreqLimitation);
				sHandle.cancel(false);
			}
		}
		
		/**
		 * Resets the countdown and the recorded frequency but not TotalExecTimes, so restarts stay
		 * bounded by the 80-run cap.
		 */
		void PrepareForStartingOver()
		{
			LeftExecTimes = 20;
			CurCPUFreqLimitation = -1;
		}
		
		@Override
		public void run() 
		{
			// Each run reads cpu0's scaling_cur_freq fresh through ReadFile.
			String curCPUFreqStr = WeNZMessageHub.GetCurCPUScalingFreq();
			// An unreadable frequency ("Unknown") ends the check with -1.
			if (curCPUFreqStr.equals("Unknown"))
			{
				OnComplete(-1);
				return;
			}
			int curCPUFreq = Integer.parseInt(curCPUFreqStr);
			
			TotalExecTimes++;
			if (TotalExecTimes>80)
			{
				Log.d(TAG, "[nedma]timerTask.run() ends by too many exec times");
				OnComplete(-1);
				return;
			}
			
			// A reading below 95% of the cached maximum counts as low. With a maximum of 2000000
			// the threshold is 1900000, so 1500000 counts as low and 1950000 ends the check as not
			// limited. mMaxCPUFreq_Int is -1 until CacheMaxCPUFreq parses the file, and then every
			// reading falls into the else branch, so the maximum must be cached before the check
			// starts.
			if (curCPUFreq<WeNZMessageHub.mMaxCPUFreq_Int*0.95) 				
			{
				LeftExecTimes--;
				// The 20th low sample confirms the frequency recorded at the 10th; samples 11 to
				// 19 had to match it. For example, twenty readings that end with eleven of 1400000
				// report 1400000.
				if (LeftExecTimes<=0)
				{
					Log.d(TAG, "[nedma]timerTask.run() ends by limitation comfirmed");
					OnComplete(CurCPUFreqLimitation);
				}
				else if (LeftExecTimes==10)
				{
					// The tenth low sample fixes the frequency that the remaining samples are
					// compared against.
					CurCPUFreqLimitation = curCPUFreq;
				}
				else if (LeftExecTimes<10)
				{
					// A different frequency among the last nine samples means the cap is not
					// steady, so the countdown begins again from 20.
					if (CurCPUFreqLimitation!=curCPUFreq)
					{
						Log.d(TAG, String.format("[nedma]curCPUFreq[%d] != CurCPUFreqLimitation[%d], whole process will start over again", curCPUFreq, CurCPUFreqLimitation));
						PrepareForStartingOver();
					}
				}
			}
			else
			{
				// One reading at or above the threshold ends the whole check as not limited, even
				// after several low ones.
				Log.d(TAG, "[nedma]timerTask.run() ends by NO limitation comfirmed");
				OnComplete(-1);
			}									
		}		
	}
	
	/**
	 * API level of Lollipop, the first level that has Build.SUPPORTED_ABIS.
	 */
	static final int VERSIONCODE_LOLLIPOP = 21;
	private static String TAG = "WeNZMessageHub";
	/**
	 * Text form of cpu0's maximum frequency, or N/A when the file cannot be read. CacheMaxCPUFreq
	 * sets it.
	 */
	private static String mMaxCPUFreq = "";
	/**
	 * Parsed maximum used by the frequency check. It stays -1 until a parse succeeds and keeps its
	 * old value when a later read fails.
	 */
	private static int mMaxCPUFreq_Int = -1;	
	/**
	 * Set by InitActivity. Methods that null-check it return a default such as -1, 0, false or
	 * Unknown instead.
	 */
	AFMainActivity mCurrentActivity;
	/**
	 * Created at class load, so static methods can always reach mCurrentActivity through it.
	 */
	private static WeNZMessageHub sInstance = new WeNZMessageHub();
	/**
	 * Set by RankDevice from the matched white-list entry and left unchanged when no entry
	 * matches.
	 */
	static boolean acceptAutoAdjustGraphicsSettings = true;
	
	/**
	 * One entry from DeviceWhiteList.xml. rank uses High=0, Low=1 and VeryLow=2.
	 */
	static class DeviceRank
	{
		public String brand;
		public String model;
		public String hardware;
		public int rank;
		public boolean acceptAutoAdjust;
	}
	
	/**
	 * Filled by parseXML and set back to null by RankDevice after each lookup, so each RankDevice
	 * call reloads it.
	 */
	static ArrayList<DeviceRank> whiteList;
	
	/**
	 * Most forwards depend on this call. Loading the white list needs the activity's assets, so
	 * the activity is stored first.
	 */
	public static void InitActivity(AFMainActivity activity)
	{
		sInstance.mCurrentActivity = activity;
		
		Log.d(TAG, "WeNZ --- Loading device white list...");
		LoadWhiteList();
	}
	
	public static void ForceGC()
	{
		Log.i(TAG,"ForceGC");
		System.gc();
	}
	
	/**
	 * Without an activity, the game is told at once through the Screenshot_NO message that nothing
	 * was saved.
	 */
	public static void SaveImageIntoAlbum(byte[] data)
	{
		Log.i(TAG,"SaveImageIntoAlbum");
		if (sInstance.mCurrentActivity != null) {
			sInstance.mCurrentActivity.saveImageIntoAlbum(data);
		}else{
			UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "Screenshot_NO");
		}
	}

	public static void SaveImageIntoAlbum2(byte[] data)
	{
		Log.i(TAG,"SaveImageIntoAlbum");
		if (sInstance.mCurrentActivity != null) {
			sInstance.mCurrentActivity.saveImageIntoAlbum2(data);
		}else{
			UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "Screenshot_NO");
		}
	}
	
	
	/**
	 * Returns "true" or "false" as text, for callers that read string results.
	 */
	public static String ShowLoadingAnim()
	{
		Log.i(TAG,"ShowLoadingAnim");
		if (sInstance.mCurrentActivity != null) {
			Log.i("min", "ShowLoadingAnim true");
			sInstance.mCurrentActivity.showLoadingAnim();
			return "true";
		}
		return "false";
	}

	public static String HideLoadingAnim()
	{
		Log.i(TAG,"HideLoadingAnim");
		if (sInstance.mCurrentActivity != null) {
			Log.i("min", "HideLoadingAnim true");
			sInstance.mCurrentActivity.hideLoadingAnim();
			return "true";
		}
		return "false";
	}
	
	/**
	 * -1 means no activity is registered.
	 */
	public static int GetBrightness()
	{
		if (sInstance.mCurrentActivity != null) {
			Log.i(TAG,"getScreenBrightness true");
			return sInstance.mCurrentActivity.getScreenBrightness();
		}
		
		return -1;
	}
	
	public static boolean SetBrightness(int value)
	{
		if (sInstance.mCurrentActivity != null) {
			Log.i(TAG,"SetBrightness true");
			sInstance.mCurrentActivity.SetBrightness(value);
			return true;
		}
		
		return false;
	}
	
	public static String GetDeviceInfo()
	{
		if (sInstance.mCurrentActivity != null) {
			return sInstance.mCurrentActivity.GetDeviceInfo();
		}
		return "Unknown";
	}
	
	public static String GetNetworkType()
	{
		if(sInstance.mCurrentActivity != null)
		{
			return sInstance.mCurrentActivity.GetNetworkType();
		}
		
		return "Unknown";
	}

	public static String GetTelecomInfo()
	{
		if(sInstance.mCurrentActivity != null)
		{
			return sInstance.mCurrentActivity.GetNetworkOperatorName();
		}
		
		return "Unknown";
	}
	
	public static boolean IsUsingWifi()
	{
		if(sInstance.mCurrentActivity != null)
		{
			return sInstance.mCurrentActivity.GetNetworkType() == "Wifi";
		}
		
		return false;		
	}
	
	/**
	 * Picks the Wi-Fi or the cellular strength reading according to the current network type;
	 * returns 0 when no activity is registered.
	 */
	public static int GetSignalStrength()
	{
		if (sInstance.mCurrentActivity != null)
		{
			if (IsUsingWifi())
			{
				return sInstance.mCurrentActivity.getWifiSignalStrength();
			}
			else
			{
				return sInstance.mCurrentActivity.getSignalStrength();
			}
		}
		
		return 0;
	}

	/**
	 * Float.MAX_VALUE marks a missing activity, and ReportCPUFreqLimitCheckResult logs and sends
	 * that value unchanged.
	 */
	public static float GetBatteryTemp()
	{
		if (sInstance.mCurrentActivity != null) {
			return sInstance.mCurrentActivity.GetBatteryTemperature();
		}
		
		return Float.MAX_VALUE;
	}
	
	public static void InitLiveRecord(int orientation)
	{
	}
	
	/**
	 * Returns an empty string when external storage has no directory.
	 */
	public static String GetSdCardRoot()
	{
		File sdcardDir = Environment.getExternalStorageDirectory();
		
		if (sdcardDir == null) 
		{
			return "";
		}
		
		return sdcardDir.getPath();		
	}
	
	/**
	 * Builds <external storage>/Android/data/<package>, for example
	 * /storage/emulated/0/Android/data/<package>. The package comes from
	 * UnityPlayer.currentActivity, not from the registered activity.
	 */
	public static String GetDataPath()
	{	
		String dataPath = Environment.getExternalStorageDirectory().getPath();
		String packageName = UnityPlayer.currentActivity.getPackageName();
		
		String fullDataPath = dataPath;
		fullDataPath += "/Android/data/";
		fullDataPath += packageName;
		return fullDataPath;
	}
	
	/**
	 * Built the same way as GetDataPath, but under Android/obb.
	 */
	public static String GetObbPath()
	{
		String dataPath = Environment.getExternalStorageDirectory().getPath();
		String packageName = UnityPlayer.currentActivity.getPackageName();
		
		String fullDataPath = dataPath;
		fullDataPath += "/Android/obb/";
		fullDataPath += packageName;
		return fullDataPath;
	}
	
	public static String GetInternalDataPath()
	{
		return Environment.getDataDirectory().getPath();
	}

	/**
	 * Returns an empty string when the external cache directory is unavailable. Needs InitActivity
	 * to have run.
	 */
	public static String GetCachePath()
	{
		File dataDir = sInstance.mCurrentActivity.getApplicationContext().getExternalCacheDir();
		if(dataDir != null)
		{
			return dataDir.getPath();
		}
		
		return "";
	}

	public static long GetTotalCpuTime()
	{
		if (sInstance.mCurrentActivity != null) {
			return sInstance.mCurrentActivity.getTotalCPUTime();
		}
		
		return 0;
	}

	public static long GetAppProcessCPUTime()
	{
		if (sInstance.mCurrentActivity != null) {
			return sInstance.mCurrentActivity.getAppProcessCPUTime();
		}
		
		return 0;
	}
	
	/**
	 * Chooses the byte-count call by API level, since StatFs.getAvailableBytes exists only from
	 * API 18.
	 */
	public static long GetAvailableDiskSpaceInBytes(String fullDataPath)
	{
		StatFs stat  = new StatFs(fullDataPath);
		return (Build.VERSION.SDK_INT >= 18)
			? getAvailableDiskSpaceInBytes_Api18(stat) : getAvailableDiskSpaceInBytes_Api4(stat);
	}
	
	@TargetApi(18) 
	protected static long getAvailableDiskSpaceInBytes_Api18(StatFs stat)
	{
		return stat.getAvailableBytes();
	}
	
	@TargetApi(4)
	protected static long getAvailableDiskSpaceInBytes_Api4(StatFs stat)
	{
		// Casting both factors to long first keeps the product from overflowing int. For example,
		// 4096-byte blocks times 1000000 free blocks is 4096000000, which is above
		// Integer.MAX_VALUE.
		return (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
	}
	
	public static int GetAndroidAPIVersion()
	{
		return Build.VERSION.SDK_INT;
	}	
	
	public static void RemoveAllNotifications()
	{	
		Log.i(TAG, "Entering WeNZMessageHub.RemoveAllNotifications()...");
		
		if (sInstance.mCurrentActivity != null) 
		{
			sInstance.mCurrentActivity.RemoveAllNotifications();
		}
	}
	
	public static void RemoveNotification(int id)
	{
		if (sInstance.mCurrentActivity != null) 
		{
			sInstance.mCurrentActivity.RemoveNotification(id);
		}
	}
	
	/**
	 * Stores the three values in the OpenGLES3Config preferences with commit, so they are written
	 * before the method returns. Nothing is saved without an activity.
	 */
	public static void SaveOpenGLES3Config(boolean enableGLES3, boolean enableGPUSkin, int memSize) {
		if (sInstance == null) {
			return;
		}
		
		if (sInstance.mCurrentActivity != null) {
			SharedPreferences.Editor editor = sInstance.mCurrentActivity
					.getSharedPreferences("OpenGLES3Config", Context.MODE_PRIVATE).edit();
			editor.putBoolean("EnableGLES3", enableGLES3);
			editor.putBoolean("EnableGPUSkin", enableGPUSkin);
			editor.putInt("MemSizeForGPUSkin", memSize);
			editor.commit();
			Log.i(TAG, "[Cat]SaveOpenGLES3Config:" + String.valueOf(enableGLES3) + "," + 
						String.valueOf(enableGPUSkin) + "," + String.valueOf(memSize));
		}
	}
	
	/**
	 * Opens the asset through the activity, so InitActivity must come first. IO and XML errors are
	 * dropped: a failed open keeps the previous list, and a failed parse keeps the entries added
	 * before the error.
	 */
	private static void LoadWhiteList()
	{
		String fileName = "DeviceWhiteList.xml";
		
		try
		{
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();

			Context ctx = sInstance.mCurrentActivity.getApplicationContext();
	        InputStream reader = ctx.getAssets().open(fileName);
	        try
	        {
	        	// With namespaces off, getName returns tag names exactly as written.
	        	parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	        	parser.setInput(reader, null);
	        	
	        	parseXML(parser);
	        }
	        finally
	        {
	        	reader.close();
	        }
		}
		catch (IOException e)
		{
		}
		catch (XmlPullParserException e)
		{
		}
	}
	
	/**
	 * Each device element holds child elements brand, model, hardware, devicerank and
	 * acceptautoadjust, matched without regard to case. Child elements outside a device element
	 * are ignored.
	 */
	private static void parseXML(XmlPullParser parser) throws XmlPullParserException,IOException  
	{  
		// Cleared first, so a parse that never reaches START_DOCUMENT leaves the list null rather
		// than stale.
		whiteList = null;
        int eventType = parser.getEventType();  
        DeviceRank device = null;  

        while (eventType != XmlPullParser.END_DOCUMENT) 
        {  
            String nodeName=null;  

            switch (eventType) 
            {  
                case XmlPullParser.START_DOCUMENT:  
                	whiteList = new ArrayList<DeviceRank>();
                    break;  
                case XmlPullParser.START_TAG:  
                    nodeName = parser.getName();  
                    if ("device".equalsIgnoreCase(nodeName)) 
                    {  
                    	// A new entry accepts auto-adjust by default, and its rank stays 0 (High)
                    	// if no devicerank element follows.
                    	device = new DeviceRank();
                    	device.acceptAutoAdjust = true;
                    } 
                    else if (null != device) 
                    {  
                        if ("brand".equalsIgnoreCase(nodeName)) 
                        {  
                            // nextText returns the element's text and moves to its end tag, so the
                            // END_TAG case sees only the device end tag.
                            device.brand = parser.nextText();  
                        }
                        else if ("model".equalsIgnoreCase(nodeName))
                        {
                        	device.model = parser.nextText();
                        }
                        else if ("hardware".equalsIgnoreCase(nodeName))
                        {
                        	device.hardware = parser.nextText();
                        }
                        else if ("devicerank".equalsIgnoreCase(nodeName))
                        {
                        	// High=0, Low=1, VeryLow=2; unknown values count as Low
                        	String s = parser.nextText();
                        	if (s.equalsIgnoreCase("high"))
                        	{
                        		device.rank = 0;
                        	}
                        	else if (s.equalsIgnoreCase("low"))
                        	{
                        		device.rank = 1;
                        	}
                        	else if (s.equalsIgnoreCase("verylow"))
                        	{
                        		device.rank = 2;
                        	}
                        	else
                        	{
                        		device.rank = 1;
                        	}
                        }
                        else if ("acceptautoadjust".equalsIgnoreCase(nodeName))
                        {
                        	String s = parser.nextText();
                        	// Only "no" or "false", in any case, turn auto-adjust off. Any other
                        	// text, including an empty one, turns it on.
                        	if (s.equalsIgnoreCase("no") || s.equalsIgnoreCase("false"))
                        	{
                        		device.acceptAutoAdjust = false;
                        	}
                        	else
                        	{
                        		device.acceptAutoAdjust = true;
                        	}
                        }
                    }  
                    break;  

                case XmlPullParser.END_TAG:  
                    nodeName = parser.getName();  
                    if ("device".equalsIgnoreCase(nodeName) && device != null) 
                    {  
                    	// The entry joins the list only at its end tag, once every child element
                    	// has been read.
                    	whiteList.add(device);
                        device = null;  
                    }  
                    break;  
            }  

            eventType = parser.next();  
        }  
    }
	
	/**
	 * srcFile lists asset names separated by colons, and empty names are skipped: "a.bnk::b.bnk:"
	 * copies a.bnk and b.bnk. Each destination is dstFile concatenated with the name, so dstFile
	 * needs a trailing separator, for example "/data/x/" + "a.bnk".
	 */
	public static void CopyBankFromApk(String srcFile, String dstFile)
	{
		Log.i(TAG, "CopyBankFromApk called.srcFile:" + srcFile + " toDir:" + dstFile);
		if(sInstance.mCurrentActivity == null)
		{
			return;
		}
		
		String[] fileslist = srcFile.split(":");
		Log.i(TAG, "Calling FileCopyRunable Begin");
		
        InputStream fis = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
		try
        {
            String strDestFile = "";
            final int CACHE_SIZE = 8 * 1024; 
            byte[] cachebyte = new byte[CACHE_SIZE];
            int bytesread = 0; 

            for(int i=0;i<fileslist.length;i++)
            {
                if (fileslist[i].isEmpty())
                {
                    continue;
                }
                
                // A missing asset throws IOException, which ends the loop, so later names are not
                // copied. Each file is copied in 8 KB chunks.
                fis = sInstance.mCurrentActivity.getResources().getAssets().open(fileslist[i]);
                bis = new BufferedInputStream(fis);
                strDestFile = dstFile + fileslist[i];
                Log.i(TAG,"Calling FileCopyRunable ScrFile="+fileslist[i]+" strDestFile:"+strDestFile);
                fos = new FileOutputStream(strDestFile);
                bos = new BufferedOutputStream(fos);
                while((bytesread = bis.read(cachebyte)) > 0)
                {
                    bos.write(cachebyte, 0, bytesread);
                }

                bos.close();
                fos.close();
                bis.close();
                fis.close();
            }
            Log.i(TAG,"FileCopyRunable.Run finish" );
             
        }
        catch(IOException e)
        {
        	Log.e(TAG,"FileCopyRunable IOException" + e.toString());
        }
        finally
        {
            // Closing again does nothing to the streams that the loop already closed.
            try
            {
                if (bis != null) bis.close();
                if (fis != null) fis.close();
                if (bos != null) bos.close();
                if (fos != null) fos.close();
            }
            catch(IOException e)
            {
            }
        }
	}
	
	/**
	 * Schedules a delayed notification through the activity.
	 * @return the notification id, or -1 if none was added
	 */
	public static int addNotification(String notifyString, int delayMs)
	{
		final String tag = "SSGamePluginManager.addNotification";
		
		Log.i(TAG, String.format("Entering " + tag + "(%s, %d)...", notifyString, delayMs));
		
		int outID = -1;
		Log.i(TAG, "WeNZMessageHub addNotification");
		try
		{
			if (sInstance.mCurrentActivity != null) 
			{
				// A ClassCastException from the activity is swallowed and also yields -1.
				outID = sInstance.mCurrentActivity.AddDelayedNotification(notifyString, delayMs);
			}
		}
		catch (ClassCastException exception)
		{
		}
		return outID;
	}
	
	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getAPKVersionCode()
	{
		int versionCode = 0;
		try
		{
			PackageInfo pinfo = sInstance.mCurrentActivity.getPackageManager().getPackageInfo(
					sInstance.mCurrentActivity.getPackageName(), 0);
			
			if(pinfo != null)
			{
				versionCode = pinfo.versionCode;
			}
			else
			{
				Log.w(TAG, "getPackageInfo is null when getAPKVersionCode");
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	/**
	 * Returns null when the lookup fails.
	 */
	public static String getAPKVersionName()
	{
		String versionName = null;
		try {
			PackageInfo packageInfo = sInstance.mCurrentActivity.getPackageManager().getPackageInfo(
					sInstance.mCurrentActivity.getPackageName(), 0);

			if(packageInfo != null)
			{
				versionName = packageInfo.versionName;
			}
			else
			{
				Log.w(TAG, "getPackageInfo is null when getAPKVersionName");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
	
	public static String getAPKBundleId()
	{
		return sInstance.mCurrentActivity.getPackageName();
	}

	public static String getAPKName()
	{
		return sInstance.mCurrentActivity.getPackageManager().getApplicationLabel(
				sInstance.mCurrentActivity.getApplicationInfo()).toString();
	}
	
	/**
	 * Returns null when there is no telephony service, and an empty string when the device id is
	 * null.
	 */
	public static String getIMEI()
	{
		String imei = null;
		TelephonyManager telephonyManager = (TelephonyManager) 
				sInstance.mCurrentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		
		if(telephonyManager != null)
		{
			imei = telephonyManager.getDeviceId();
			if(imei == null)
			{
				imei = "";
			}
		}

		return imei;
	}
	
	/**
	 * Hashes only the first signing certificate with MD5 and returns the digest as lowercase hex.
	 * Returns null when the package has no signatures or the lookup fails.
	 */
	public static String getAPKSignature()
	{
		String sig = null;
		try
		{
			PackageInfo packageInfo = sInstance.mCurrentActivity.getPackageManager().getPackageInfo(
					sInstance.mCurrentActivity.getPackageName(), PackageManager.GET_SIGNATURES);

			if(packageInfo != null && packageInfo.signatures != null)
			{	      
			    for(int i=0; i<packageInfo.signatures.length; i++)     
			    {         
			        byte[] signatures = packageInfo.signatures[i].toByteArray();

			        MessageDigest messageDigest = MessageDigest.getInstance("MD5");         
			        if(messageDigest != null)
			        {
			        	byte[] digestBytes = messageDigest.digest(signatures);
			        	StringBuilder builder = new StringBuilder();
	        			for(int j = 0;j < digestBytes.length;j++)
	        			{
	        				// OR-ing 0x100 forces three hex digits, so substring(1,3) always keeps
	        				// two: the byte 0x0A gives 10a, which becomes 0a.
	        				builder.append(Integer.toHexString( (digestBytes[j] & 0x000000FF) | 0x00000100 ).substring(1,3));
	        			}        			
	        			sig = builder.toString();
	        			break;					
			        }		      
			    }
			    
			    Log.i(TAG, "getAPKSignature " + sig + " with signatures size " + packageInfo.signatures.length);			    			  
			}
		}
		catch (PackageManager.NameNotFoundException nameExp) 
		{
			Log.w(TAG, "getPackageSignature fail");
			nameExp.printStackTrace();
		} 
		catch (NoSuchAlgorithmException algoExp)
		{
			algoExp.printStackTrace();
		}
		
		return sig;
	}
	
	public static int getAppMemUse()
	{
		return sInstance.mCurrentActivity.getAppMemUse();
	}
	
	/** 
	 * 获取手机CPU架构信息 
	 */  
	public static String getCPUArchitecture() {
		// API 21 and later join every supported ABI. Older releases report CPU_ABI and CPU_ABI2.
		boolean useABIS = false;
		String architecture = null;
		
		if (Build.VERSION.SDK_INT >= VERSIONCODE_LOLLIPOP) {
			useABIS = true;
			architecture = getCPUArchitectureInnerLatest();
		} else {
			architecture = getCPUArchitectureInnerOld();
		}

		Log.i(TAG, "getCPUArchitecture " + architecture + ", useABIS " + useABIS);
		return architecture;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	static String getCPUArchitectureInnerLatest()
	{
		String architecture = null;

		// Joins the ABIs in the platform's preference order with semicolons, for example
		// arm64-v8a;armeabi-v7a. Returns null when the array is null or empty.
		if (Build.SUPPORTED_ABIS != null) {
			final int length = Build.SUPPORTED_ABIS.length;
			for (int i = 0; i < length; ++i) {
				if (architecture == null) {
					architecture = Build.SUPPORTED_ABIS[i];
	            }
		        else {
		        	architecture += ";" + Build.SUPPORTED_ABIS[i];
	            }
	        }
		}
		
		return architecture;
	}
	
	static String getCPUArchitectureInnerOld()
	{
		// Always has exactly two semicolon-separated fields.
		return Build.CPU_ABI + ";" + Build.CPU_ABI2;
	}
	
	/**
	 * isPermissionCheck set to true requests the permission even when no rationale is due. A
	 * return of 2 means a request is pending, so the caller has no final answer yet.
	 */
	public static int CheckCamera(boolean isPermissionCheck) {
		int canCamera = 0; //不能使用
		Camera myCamera = null;
		try {
			if (ContextCompat.checkSelfPermission(sInstance.mCurrentActivity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
				Log.i(TAG,"no permission");
				if (isPermissionCheck ||  ActivityCompat.shouldShowRequestPermissionRationale(sInstance.mCurrentActivity, "android.permission.CAMERA")){
					Log.i(TAG,"request permission");
					ActivityCompat.requestPermissions(sInstance.mCurrentActivity,
							new String[]{"android.permission.CAMERA"},
							111);
					canCamera = 2; //权限申请中
				}else{
					Log.i(TAG,"deny permission");
					canCamera = 0; //权限禁用
				}

			}else{
				Log.i(TAG,"try camera");
				myCamera = Camera.open();
				if (myCamera == null) {
					Log.i(TAG,"no camera");
					canCamera = 0;
				} else {
					// Reading the parameters and writing them back exercises the camera before
					// release. A camera that opens but rejects the configuration lands in the
					// catch and reports 0.
					Camera.Parameters mParam = myCamera.getParameters();
					myCamera.setParameters(mParam);
					myCamera.release();
					Log.i(TAG,"have camera");
					canCamera = 1;
				}
			}

		} catch (Exception e) {
			Log.i(TAG,"exception");
			canCamera = 0;
			if (myCamera != null) {
				try {
					myCamera.release();
				} catch (Exception e2) {
					Log.i(TAG,"exception on release");
				}
				myCamera = null;
			}
		}
		return canCamera;
	}
	
	/**
	 * True only when both an accelerometer and a magnetic-field sensor exist, the pair a compass
	 * heading is computed from.
	 */
	public static boolean CheckCompass()
	{
		boolean result = false;
		SensorManager sensorManager = (SensorManager) sInstance.mCurrentActivity.getSystemService(Context.SENSOR_SERVICE);
		if (null != sensorManager) {
			Sensor s1 = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor s2 = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (null != s1 && null != s2)
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * True when the display exceeds 1280x720 in either orientation and memSize is below 2000000.
	 * For example, 1920x1080 with memSize 1500000 gives true, while 1280x720 gives false at any
	 * memSize.
	 */
	@SuppressLint("NewApi")
	private static boolean IsScreenTooLarge(int memSize)
	{
		Display display = ((WindowManager) sInstance.mCurrentActivity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		return ((width > 1280 && height > 720) || (width > 720 && height > 1280)) && memSize < 2000000;
	}
	
	/**
	 * Check whether current device is high-end or low-end.
	 * 
	 * @return High=0, Low=1, VeryLow=2 
	 */
	 public static int RankDevice()
	 {
		 // The list is reloaded on every call, because it is set to null below before returning.
		 LoadWhiteList();
		 
		 String brand = android.os.Build.BRAND;
		 String model = android.os.Build.MODEL;
		 String logStr = String.format("WeNZMessageHub.RankDevice device brand: %s" + 
								", model: %s", brand, model);
		 Log.i(TAG, logStr);

		 int result = 0;
		 for (int i = 0; i < whiteList.size(); i++)
		 {
			 DeviceRank dr = whiteList.get(i);
			 // The first entry whose brand and model both match the build, ignoring case, wins.
			 // hardware is not compared.
			 if (dr.brand.equalsIgnoreCase(brand) && dr.model.equalsIgnoreCase(model) )
			 {
				// found
				result = dr.rank;
				whiteList = null;
				acceptAutoAdjustGraphicsSettings = dr.acceptAutoAdjust;
				logStr = String.format("WeNZMessageHub.RankDevice returned %d.", result);
				Log.i(TAG, logStr);
				return result;
			 }
		 }
		 
		 whiteList = null;
		 // An unlisted device ranks as Low (1), and acceptAutoAdjustGraphicsSettings keeps its
		 // previous value.
		 result = 1;
		 logStr = "RankDevice returned 2.";
		 Log.i(TAG, logStr);
		 
		 return result;
	 }
	 
	 //获取当前进程cpu使用占比
	 public static  String GetProcCPUUsage() {
		 // Runs top once and scans its text output line by line.
		 String s = ExecCmd("top -n 1 -m 5");
		 if(s != null){
			 String myPackageName = sInstance.mCurrentActivity.GetPackageName();

			 String[] ss = s.split(System.getProperty("line.separator"));

			 int pIndx = -1;
			 for(int i = 0;i < ss.length;i++)
			 {
				 String[] sss = ss[i].trim().split("\\s+");
				 // Data rows begin right after the header line whose first column is PID.
				 if(sss.length > 0 && sss[0].equals("PID")) {
					 pIndx = i+1;
					 break;
				 }
			 }

			 if(pIndx < 0) {
				 System.err.println("[nedma]GetProcCPUUsage():  failed to find PID in top cmd result");
				 return "UNKNOW";
			 }

			 for (int i = pIndx; i < ss.length; i++) {

				 String[] sss = ss[i].trim().split("\\s+");
				 // Rows with fewer than three columns are skipped. In the others, the last column
				 // is compared with this package's name, and the third column of the matching row
				 // is returned.
				 if(sss.length < 3) {
					 System.err.println("[nedma]GetProcCPUUsage():  failed to parse this line: "
							 + ss[i]);
					 continue;
				 }

				 String packageName = sss[sss.length - 1];
				 if(packageName.equals(myPackageName))
					 return sss[2];
			 }

			 // Returns UNKNOW when top gives no output or no PID header, and NOT IN TOP 5 when the
			 // package is absent from the rows.
			 return "NOT IN TOP 5";

        }else{
			 return "UNKNOW";
		 }

	 }

	 /**
	  * Waits for the command to exit and, on a non-zero exit, prints its error stream, then still
	  * reads standard output. Returns null when starting or reading fails. Every started process
	  * is destroyed.
	  */
	 public static String ExecCmd(String Command) {
		 Log.i(TAG, "[nedma]ExecCmd = " + Command);
		 Process proc = null;
		 String cmdOutput = null;
		 try {
			 proc = Runtime.getRuntime().exec(Command);


			 try {
				 if (proc.waitFor() != 0) {
					 Log.e(TAG, "[nedma]exit value = " + proc
							 .exitValue());
					 BufferedReader errReader = new BufferedReader(new InputStreamReader(
							 proc.getErrorStream()));

					 String line;
					 while ((line = errReader.readLine()) != null) {
						 System.out.println(line);
					 }
				 }
				 BufferedReader stdInput = new BufferedReader(new InputStreamReader(
						 proc.getInputStream()));

				 StringBuffer cmdBuff = new StringBuffer();

				 String line;
				 while ((line = stdInput.readLine()) != null) {
					 // Each line gets the platform line separator back, which is what
					 // GetProcCPUUsage splits on.
					 cmdBuff.append(line + System.getProperty("line.separator"));
				 }

				 cmdOutput = cmdBuff.toString();
				 Log.i(TAG, "[nedma]cmdOutput="+cmdOutput);
			 }catch (Exception ex) {
				 ex.printStackTrace();
				 Log.e(TAG, ex.getMessage());
			 } finally {
				 try {
					 proc.destroy();
				 } catch (Exception ex) {
					 ex.printStackTrace();
					 Log.e(TAG, ex.getMessage());
				 }
			 }
		 }catch (Exception mainEx) {
			 mainEx.printStackTrace();
			 Log.e(TAG, mainEx.getMessage());
		 }

		 return cmdOutput;
	 }
	
	 /**
	  * Reads at most 128 characters of cpu0's cpuinfo_max_freq. trim removes both the newline and
	  * the unfilled NUL padding of the buffer before parsing. If the reader is not ready or an IO
	  * error occurs, the text becomes N/A and mMaxCPUFreq_Int is left unchanged.
	  */
	 public static void CacheMaxCPUFreq()
	 {		 
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			br = new BufferedReader(fr);
			
			if (br != null)
			{
				if (br.ready())
				{
					char [] buf = new char [128];  
					br.read(buf, 0, 128); 
					mMaxCPUFreq = new String(buf);
					
					mMaxCPUFreq = mMaxCPUFreq.trim();
					mMaxCPUFreq_Int = Integer.parseInt(mMaxCPUFreq);
				}
				else
				{
					mMaxCPUFreq = "N/A";
				}
			}
		} catch (FileNotFoundException e) {
			mMaxCPUFreq = "N/A";
			e.printStackTrace();
		} catch (IOException e) {
			mMaxCPUFreq = "N/A";
			e.printStackTrace();
		}
		finally
		{
			if (fr != null)
			{
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (br != null)
			{
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
		}
	 }
	 
	 /**
	  * Re-reads the file on each call, which also refreshes mMaxCPUFreq_Int for the frequency
	  * check.
	  */
	 public static String GetMaxCPUFreq()
	 {
		 CacheMaxCPUFreq();
		 return mMaxCPUFreq;
	 }
	 
	 /**
	  * Returns null when the file cannot be opened or read, and an empty string when the reader is
	  * not ready. Otherwise returns up to buflen characters, trimmed of the newline and the NUL
	  * padding.
	  */
	 private static String ReadFile(String filepath, int buflen)
	 {
		 String result = null;
		 FileReader fr = null;
		 BufferedReader br = null;
		 
		 try {
			 fr = new FileReader(filepath);
			 br = new BufferedReader(fr);
				
			 if (br != null) 
			 {
				 if (br.ready()) 
				 {
					 char [] buf = new char [buflen];  
					 br.read(buf, 0, buflen); 
					 result = new String(buf);					
					 result = result.trim();
				 } 
				 else 
				 {
					 result = "";
				 }
			 }
		 } 
		 catch (IOException e) 
		 {
			 e.printStackTrace();
		 }
		 finally
		 {
		 	if (fr != null)
		 	{
		 		try  
		 		{
		 			fr.close();
		 		} catch (IOException e) {
		 			e.printStackTrace();
		 		}
		 	}
		 	
		 	if (br != null)
		 	{
		 		try {
		 			br.close();
		 		} catch (IOException e) {
		 			e.printStackTrace();
		 		}
		 	}		 	
		}
		
		return result;
	}
	 
	/**
	 * A null result or the empty-string literal from ReadFile becomes Unknown.
	 */
	public static String GetCurCPUScalingGovernor()
	{
		String result = ReadFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor", 128);
		 
		if (result == null || result == "")
		{
			result = "Unknown";
		}
		
		return result;
	}
	
	/**
	 * Unknown makes the frequency check finish with -1.
	 */
	public static String GetCurCPUScalingFreq()
	{
		String result = ReadFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", 128);
		 
		if (result == null || result == "")
		{
			result = "Unknown";
		}
		
		return result;
	}
	
	/**
	 * Returns 0 without an activity; otherwise returns the index from CarrierTool.
	 */
	public static int GetCarrierIndex()
	{
		int result = 0;
		if (sInstance.mCurrentActivity != null)
		{
			result = CarrierTool.GetCurrentCarrier(sInstance.mCurrentActivity);
		}
		
		return result;
	}
	
	/**
	 * Parses the first line of /proc/meminfo. "MemTotal:  3882344 kB" splits to "3882344 kB",
	 * loses the kB and gives 3882344 / 1024 = 3791. Any failure returns null.
	 */
	public static String getRamSize()
	{
		 FileReader fileReader = null;
		 BufferedReader bufferedReader = null;

		 try
		 {
			 fileReader = new FileReader("/proc/meminfo");
			 bufferedReader = new BufferedReader(fileReader, 8192);
			 long size = (Long.parseLong(bufferedReader.readLine().split(":\\s+", 2)[1].toLowerCase().replace("kb", "").trim()) / 1024L);
			 
			 return size + "";
		 }
		 catch (Throwable t)
		 {
			 Log.e("WeIsland", "getFreeMem error!");
			 t.printStackTrace();
		 }
		 finally
		 {
		 	try {
		 		if (bufferedReader != null) {
		 			bufferedReader.close();
		 		}
		 		if (fileReader != null) {
		 			fileReader.close();
		 		}
		 	} catch (Throwable t2)
		 	{
		 		Log.e("WeIsland", "getFreeMem error!");
		 		t2.printStackTrace();
		 	}
		 }
		 
		 return null;
	}
	
	public static String GetUdpInfo()
	{
		int id = android.os.Process.myPid();
		
		Log.i(TAG, "GetUdpInfo pid " + id);
		
		String result = "N/A";
		
		String fileName = "/proc/pid/net/udp";
		// Replaces "pid" with this process id, giving for example /proc/1234/net/udp.
		String newName = fileName.replace("pid", Integer.toString(id));
		
		FileReader fr = null;
		BufferedReader br = null;
		
		try
		{
			fr = new FileReader(newName);
		}
		catch (FileNotFoundException e)
		{
			Log.i(TAG, "GetUdpInfo Could not read " + newName);
		}
		
		if (fr != null)
		{
			try 
			{
				br = new BufferedReader(fr);
				StringBuffer cmdBuff = new StringBuffer();
				
				String line = null;
				while ((line = br.readLine()) != null) {
					cmdBuff.append(line + "\n");
				}
				
				fr.close();
				result = cmdBuff.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Returns N/A when the file cannot be opened or read; otherwise returns its full text with
		// \n line ends.
		return result;
	}
	
	/**
	 * Counts socket rows whose local port equals filterPort (0 matches every port) and whose drop
	 * count is at least droppNum, and returns true once the count reaches maxAbnormalNum. Reading
	 * stops after 500 lines. A maxAbnormalNum of 0 or less makes the first line return true.
	 */
	public static boolean IsUdpAbnormal(int filterPort, int droppNum, int maxAbnormalNum)
	{
		int pId = android.os.Process.myPid();
		String fileName = "/proc/pid/net/udp";
		String newName = fileName.replace("pid", Integer.toString(pId));
		
		boolean isAbnormal = false;
		FileReader fr = null;
		BufferedReader br = null;
		
		try
		{
			fr = new FileReader(newName);
		}
		catch (FileNotFoundException e)
		{
			Log.i(TAG, "IsUdpAbnormal Could not read " + newName);
		}
		
		if (fr != null)
		{
			try 
			{
				br = new BufferedReader(fr);
				
				int lineCount = 0;
				int abnormalCount = 0;
				String line = null;
				
				while ((line = br.readLine()) != null) 
				{
					lineCount++;
					
					String [] t = line.trim().split("\\s+");
					// Only rows that split into exactly 13 fields are counted. Field 1 holds
					// address:port in hex, and field 12 holds the drop count.
					if (t.length==13)
					{
						String tmpStr = t[1].split(":")[1];
						int localPort = 0;
						
						try
						{
							// The port is hex: 0100007F:1F90 gives 8080.
							localPort = Integer.parseInt(tmpStr, 16);
						}
						catch (NumberFormatException e)
						{
							Log.i(TAG, "IsUdpAbnormal failed to parse local port:" + tmpStr);
							// Unparsable fields fall back to 0. A bad port then matches only
							// filterPort 0, and a bad drop count matches only a droppNum of 0 or
							// less.
							localPort = 0;
						}
						
						tmpStr = t[12];
						int dropp = 0;
						
						try
						{
							dropp = Integer.parseInt(tmpStr);
						}
						catch (NumberFormatException e) 
						{
							Log.i(TAG, "IsUdpAbnormal failed to parse drops:" + tmpStr);
							dropp = 0;
						}
												
						if ((filterPort==0 || localPort==filterPort) && dropp>=droppNum)
						{
							abnormalCount++;
						}												
					}
					
					if (abnormalCount>=maxAbnormalNum)
					{
						isAbnormal = true;
						break;
					}
					
					if (lineCount>=500)
					{
						break;
					}
				}
				
				fr.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		return isAbnormal;
	}
	 
	 /**
	  * Stops the frequency check. A later BeginCheckDeviceCondition creates a new executor.
	  */
	 public static void OnDestroy()
	 {
		 CPUFreqLimitCheckTimerTask.ShutDown();
	 }
	 
	 /**
	  * This method and the two below forward without a null check, so InitActivity must have run.
	  */
	 public static boolean CheckQBrowserUpdateValid()
	 {
		return sInstance.mCurrentActivity.CheckQBrowserValid();
	 }
	 
	 public static void UpdateViaQBrowser()
	 {
		sInstance.mCurrentActivity.StartQBrowserDownloadApp();
	 }
	 
	 public static void DownloadQBrowser()
	 {
		sInstance.mCurrentActivity.DownloadQBrowser();
	 }
	
	public static void StartCellInfoListener()
	{
		if (sInstance.mCurrentActivity != null)
		{
			sInstance.mCurrentActivity.startCellInfoListener();
		}				
	}
	
    public static void WGCheckNeedUpdate() {
    }
    
    public static void WGStartSaveUpdate(boolean addLoading) {
    }
    
    /**
     * Always throws a RuntimeException whose message wraps the given name and stack between Begin
     * and End banner lines. The top frame, which is this method, is rewritten: its file name
     * becomes "[SSGamePluginManager.java:<its real line>]" and its line number becomes a random
     * value from 0 to 99999.
     */
    public static void WGThrowException(String exceptionName, String exceptionStack) throws Exception
	{
		final String format = "[C# Exception: %s]\n" + 
				"---------------C# Crash Stack Begin-------------\n" + 
				"%s---------------C# Crash Stack End-------------\n" ;
		
		String msg = String.format(format, exceptionName, exceptionStack);
		
		final String fileName = "SSGamePluginManager.java";
		
		RuntimeException jex = new RuntimeException(msg);
		StackTraceElement[] traces = jex.getStackTrace();		
		traces[0] = new StackTraceElement(traces[0].getClassName(), traces[0].getMethodName(), 
				String.format("[%s:%d]", fileName, traces[0].getLineNumber() ), (int)(Math.random() * 100000));
		jex.setStackTrace(traces);
		
		throw jex;		
	}
    
    /**
     * Returns 0 when the call is forwarded and -1 without an activity. The vibrate and disconnect
     * calls below use the same codes.
     */
    public static int ConnectToGamePad()
    {
    	Log.i(TAG, "Connect To GamePad.");
    	if (sInstance.mCurrentActivity != null)
    	{
    		sInstance.mCurrentActivity.ConnectToGamePad();
    		return 0;
    	}
    	
    	return -1;
    }
    
    public static int VibrateGamePad()
    {
    	Log.i(TAG, "Vibrate GamePad.");
    	if (sInstance.mCurrentActivity != null)
    	{
    		sInstance.mCurrentActivity.VibrateGamePad();
    		return 0;
    	}
    	
    	return -1;
    }    
    
    public static int DisconnectToGamePad()
    {
    	Log.i(TAG, "Disconnect To GamePad.");
    	if (sInstance.mCurrentActivity != null)
    	{
    		sInstance.mCurrentActivity.DisconnectToGamePad();
    		return 0;
    	}
    	
    	return -1;
    }

	public static void SetOpenIdToXG(String openId)
	{
		String msg = "Set openId to XG, OpenId:" + openId;
		Log.d(TAG, msg);

		sInstance.mCurrentActivity.RegisterXGPush(openId);
	}
	
	public static void InitUnityInput()
	{
		sInstance.mCurrentActivity.InitInput();
	}
    
    /**
     * Runs the check at once and then every 30 ms on the single scheduler thread, and results
     * reach the game through ReportCPUFreqLimitCheckResult. CacheMaxCPUFreq must have run first.
     * Exceptions while scheduling are only printed.
     */
    public void BeginCheckDeviceCondition()
    {    	
    	Log.d(TAG, "[nedma]BeginCheckDeviceCondition");    	
    	
    	try
    	{
    		// The executor is created once and reused, and created again after OnDestroy shut it
    		// down. A check already running is cancelled first, so only one task polls at a time.
    		if (CPUFreqLimitCheckTimerTask.sScheduler==null || CPUFreqLimitCheckTimerTask.sScheduler.isShutdown())
        	{
        		CPUFreqLimitCheckTimerTask.sScheduler = Executors.newSingleThreadScheduledExecutor();
        	}       	
        	
        	if (CPUFreqLimitCheckTimerTask.sHandle!=null)
        	{
        		CPUFreqLimitCheckTimerTask.sHandle.cancel(true);
        	}
        	
        	CPUFreqLimitCheckTimerTask task = new CPUFreqLimitCheckTimerTask();
        	task.Owner = this;
        	
        	CPUFreqLimitCheckTimerTask.sHandle = CPUFreqLimitCheckTimerTask.sScheduler.scheduleAtFixedRate(task, 0, 30, TimeUnit.MILLISECONDS);
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    }
    
    /**
     * Runs on the scheduler thread. A positive cap sends, for example,
     * CheckDeviceConditionResult_CPUFreqLimited=1400000_CpuUsage=<top value>_Temp=<temperature>,
     * and -1 or 0 sends CheckDeviceConditionResult_CPUFreqLimited=0. The positive path also runs
     * top, so it blocks this thread until top exits.
     */
    void ReportCPUFreqLimitCheckResult(int CPUFreqLimitation)
    {
    	if (CPUFreqLimitation>0)
    	{
    		float temperature = GetBatteryTemp();
    		String CPUUsage = GetProcCPUUsage();
    		Log.i(TAG, String.format("[nedma]CPUFreqLimitation=%d, temp=%f cpuUsage=%s", CPUFreqLimitation, temperature, CPUUsage));
    		
    		UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", 
        			String.format("CheckDeviceConditionResult_CPUFreqLimited=%d_CpuUsage=%s_Temp=%f", CPUFreqLimitation, CPUUsage, temperature));
    	}
    	else 
    	{
    		Log.i(TAG, String.format("[nedma]CPUFreqLimitation=N/A"));
    		UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "CheckDeviceConditionResult_CPUFreqLimited=0");
		}
    }
    
	/**
	 * Uses the same 0 and -1 return codes as the game-pad calls.
	 */
	public static int Req3DTouchSupportedInfo()
	{
		Log.i(TAG, "Req 3D touch supported Info.");
		if (sInstance.mCurrentActivity != null)
		{
			sInstance.mCurrentActivity.Req3DTouchSupportedInfo();
			return 0;
		}
		
		return -1;
	}

}
