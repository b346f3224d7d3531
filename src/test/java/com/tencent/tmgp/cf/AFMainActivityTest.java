/*
 * Drives AFMainActivity under Robolectric through lifecycle routing, local notifications,
 * screenshots, the loading overlay, the gamepad, input, cell signal, the browser update and GL
 * config, mostly by calling WeNZMessageHub statics and checking what shadowed system services
 * recorded. Results sent to the engine are read from the static UnityPlayer.messages list through
 * sent(), and SDK activity is read from ShadowLog tags or the recorded call lists. These lists and
 * the touch-force flag outlive a single test, so setUp and tearDown reset them. Many hub calls
 * post work to the main looper, so checks follow idle() to run what is due.
 */
package com.tencent.tmgp.cf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.android.hardware.hwtouchweight.TouchForceManager;
import com.appsflyer.AppsFlyerLib;
import com.igaworks.IgawCommon;
import com.quadeno.mb.sdk.R;
import com.quadeno.mb.sdk.pushlocal.LocalPushReceiver;
import com.tencent.tmgp.cf.gamepad.BLEHelper;
import com.tencent.tmgp.cf.gamepad.BluetoothLeService;
import com.tencent.tmgp.cf.gamepad.GattAttributes;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AFMainActivityTest {
    /**
     * The Robolectric application for this test; shadows of its system services supply and record
     * everything the activity touches.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The media scanner of a device: reports each file scanned. */
    @Implements(MediaScannerConnection.class)
    public static class ScanningMediaScanner {
        /**
         * Calls the completion callback synchronously for every path, with a Uri parsed from the
         * path itself, so the screenshot test sees each scan finish during the call.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.parse(path));
            }
        }
    }

    @Before
    public void setUp() {
        // The message list is static and survives between tests, so it is emptied first to keep
        // sent() limited to the current test.
        UnityPlayer.messages.clear();
        TouchForceManager.setForceSupported(false);
    }

    @After
    public void tearDown() {
        // Reset again afterwards because the input test turns force support on, and the flag is
        // static.
        TouchForceManager.setForceSupported(false);
    }

    static List<String> sent() {
        // Copies the list to an array before streaming and keeps element 2 of each message, the
        // payload; elements 0 and 1 are the target and method that StartProgram prints.
        return Arrays.stream(UnityPlayer.messages.toArray(new String[0][])).map(m -> m[2]).collect(Collectors.toList());
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private void useSdk(String sdk) {
        // Writes CURRENT_SDK into the installed package's metadata so the next activity start
        // takes the branch for that value; without this call the manifest's own value applies.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CURRENT_SDK", sdk);
    }

    private static ActivityController<AFMainActivity> start() {
        // setup() runs create, start, postCreate and resume and then makes the activity visible,
        // so every start fires the full opening lifecycle.
        return Robolectric.buildActivity(AFMainActivity.class).setup();
    }

    private static void idle(long ms) {
        // Runs main-looper tasks due within the next ms milliseconds; idle(0) runs only what is
        // already due, such as work posted by hub calls.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void lifecycleGoesToTheSdkThatTheManifestNames() {
        // Both are static call recorders, cleared so the exact-list checks below see only this
        // test's calls.
        AppsFlyerLib.calls.clear();
        IgawCommon.calls.clear();
        ActivityController<AFMainActivity> vng = start();
        // With the unmodified manifest, starting begins tracking with the dev key and the extended
        // manager logs its resume.
        assertTrue(AppsFlyerLib.calls.contains("startTracking cfmAppsFlyerDevKey"));
        assertTrue(logs("IMSDK").contains("IMSDKExtendVNGManager onResume begin"));
        vng.get().onActivityResult(7, -1, null);
        vng.get().onRequestPermissionsResult(111, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        assertTrue(logs("IMSDK").containsAll(Arrays.asList("IMSDKExtendVNGManager onActivityResult begin",
                "onRequestPermissionsResult begin")));
        vng.pause().stop().destroy();

        useSdk("VNG_SEA");
        // Logs are cleared before each start so each exact log list covers one run only.
        ShadowLog.clear();
        ActivityController<AFMainActivity> sea = start();
        sea.get().onActivityResult(7, -1, null);
        sea.get().onRequestPermissionsResult(111, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        sea.pause().stop().destroy();
        // One log per forwarded callback, in order: initialize with the activity class name, then
        // create, resume, the activity result and the permission result with their arguments.
        // Pause, stop and destroy add no lines for this SDK.
        assertEquals(Arrays.asList("IMSDKExtendVNGSEA initialize " + AFMainActivity.class.getName(),
                "IMSDKExtendVNGSEA onCreate", "IMSDKExtendVNGSEA onResume", "IMSDKExtendVNGSEA onActivityResult 7 -1",
                "IMSDKExtendVNGSEA onRequestPermissionsResult 111 [android.permission.CAMERA] [0]"), logs("IMSDK"));

        useSdk("stove");
        ShadowLog.clear();
        ActivityController<AFMainActivity> stove = start();
        stove.get().onActivityResult(7, -1, null);
        stove.pause().stop().destroy();
        String name = AFMainActivity.class.getName();
        // Three calls over the whole cycle. The log list shows that this SDK receives start
        // through destroy, but no onCreate and no line for the activity result.
        assertEquals(Arrays.asList("startApplication " + name, "startSession " + name, "endSession"), IgawCommon.calls);
        assertEquals(Arrays.asList("IMSDKExtendStove onStart", "IMSDKExtendStove onResume", "IMSDKExtendStove onPause",
                "IMSDKExtendStove onStop", "IMSDKExtendStove onDestroy"), logs("IMSDK"));
    }

    @Test
    public void notificationsAreCommittedOnPauseAndRemoved() {
        ActivityController<AFMainActivity> c = start();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Captured before scheduling so trigger times can be checked against now plus the delay,
        // with 2000 ms of tolerance for test running time.
        long now = System.currentTimeMillis();
        // Each add returns an id one greater than the last, even for a repeated text and delay.
        int first = WeNZMessageHub.addNotification("Come back", 3600);
        assertEquals(first + 1, WeNZMessageHub.addNotification("Come back", 3600));
        int second = WeNZMessageHub.addNotification("Energy full", 7200);
        WeNZMessageHub.addNotification("Too late", -60);
        // Adding only queues the notification: nothing reaches AlarmManager until the activity
        // pauses.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

        c.pause();
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // The four adds produce only two alarms. The first fires 3600 s after now, that is now +
        // 3,600,000 ms, and the second after 7200 s.
        assertEquals(2, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertEquals(now + 3600 * 1000L, alarm.getTriggerAtMs(), 2000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Come back", fired.getStringExtra(LocalPushReceiver.EXTRA_MESSAGE));
        assertEquals(now + 7200 * 1000L, alarms.get(1).getTriggerAtMs(), 2000);
        // A second pause after a resume must not schedule the queue again; the count stays at two.
        c.resume().pause();
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());

        // Delivering the saved intent posts a notification whose id is the first add's return
        // value and whose text is the message extra.
        new LocalPushReceiver().onReceive(app, fired);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Come back", shadowOf(nm).getNotification(first).extras.getString("android.text"));
        // Removing by id cancels both the shown notification and its pending alarm. The remaining
        // alarm's request code equals the other add's id, so each alarm carries its notification
        // id.
        WeNZMessageHub.RemoveNotification(first);
        assertEquals(0, shadowOf(nm).size());
        alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(second, shadowOf(alarms.get(0).operation).getRequestCode());

        c.resume();
        WeNZMessageHub.addNotification("Pending", 60);
        // Removal also drops an entry that was added but never committed, so the next pause
        // schedules nothing.
        WeNZMessageHub.RemoveAllNotifications();
        c.pause();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void removeAllNotificationsAtStartRemovesThoseOfAnEarlierRun() {
        ActivityController<AFMainActivity> earlier = start();
        WeNZMessageHub.addNotification("Energy full", 7200);
        WeNZMessageHub.addNotification("Come back", 5400);
        earlier.pause();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the first alarm of the earlier run so that one notification is showing when that
        // activity is destroyed.
        new LocalPushReceiver().onReceive(app, shadowOf(shadowOf(am).getScheduledAlarms().get(0).operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        earlier.stop().destroy();

        // Resets the static id counter to zero, as a fresh process would have it, before starting
        // again.
        AFMainActivity.NotificationID = 0;
        start();
        // The new run's RemoveAllNotifications must cancel both the alarms and the shown
        // notification left by the earlier run.
        WeNZMessageHub.RemoveAllNotifications();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(nm).size());
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4x4 bitmap encoded as PNG. PNG is lossless, so the quality value is ignored, and the
        // result is valid, small image data.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    @Config(shadows = ScanningMediaScanner.class)
    public void screenshotsAreSavedBothWays() throws Exception {
        start();
        byte[] image = png();
        WeNZMessageHub.SaveImageIntoAlbum(image);
        // Saving runs in posted work; idle(0) lets it finish and send its result.
        idle(0);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "cf").listFiles();
        assertEquals(1, saved.length);
        // The file under Pictures/cf is named with a year-month-day_hour:minute:second timestamp,
        // and its bytes are written unchanged.
        assertTrue(saved[0].getName().matches("cf_\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d\\.png"));
        assertTrue(Arrays.equals(image, Files.readAllBytes(saved[0].toPath())));
        WeNZMessageHub.SaveImageIntoAlbum2(image);
        idle(0);
        // The second method stores through MediaStore rather than a file path, as the insert
        // against the external images URI shows.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals(Arrays.asList("Screenshot_YES", "Screenshot_YES"), sent());

        UnityPlayer.messages.clear();
        // Failure cases: null data for the MediaStore path, and for the file path a plain file put
        // where the cf directory must be. The saved image is deleted first because delete()
        // removes only an empty directory.
        WeNZMessageHub.SaveImageIntoAlbum2(null);
        saved[0].delete();
        saved[0].getParentFile().delete();
        assertTrue(saved[0].getParentFile().createNewFile());
        WeNZMessageHub.SaveImageIntoAlbum(image);
        idle(0);
        assertEquals(Arrays.asList("Screenshot_NO", "Screenshot_NO"), sent());
    }

    @Test
    public void loadingAnimationIsShownAndHidden() {
        AFMainActivity a = start().get();
        // The first child of the content view is the player view, and the overlay is added into
        // it.
        ViewGroup player = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("true", WeNZMessageHub.ShowLoadingAnim());
        // A second show while the overlay is already shown must not add another overlay, hence the
        // single child below.
        WeNZMessageHub.ShowLoadingAnim();
        idle(0);
        assertEquals(1, player.getChildCount());
        ImageView image = player.getChildAt(0).findViewById(R.id.loadingImg);
        AnimationDrawable anim = (AnimationDrawable) image.getBackground();
        assertTrue(anim.isRunning());
        assertEquals("true", WeNZMessageHub.HideLoadingAnim());
        idle(0);
        assertEquals(0, player.getChildCount());
        assertFalse(anim.isRunning());
    }

    @Test
    public void gamepadConnectsVibratesReportsAndDisconnects() {
        // BLEHelper is a singleton kept between tests; its scan callback is cleared so this run
        // starts without one.
        BLEHelper.getInstance().m_LeScanCallback = null;
        AFMainActivity a = start().get();
        // Without the BLE feature the call still returns 0. The failure arrives later as
        // ConnectResult_1, and idle(5) runs that delayed post.
        assertEquals(0, WeNZMessageHub.ConnectToGamePad());
        idle(5);
        assertEquals(Arrays.asList("GamePadInput_ConnectResult_1"), sent());

        UnityPlayer.messages.clear();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // Binding to BluetoothLeService returns the binder of the service set up here, so the
        // activity drives this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(null));
        WeNZMessageHub.ConnectToGamePad();
        idle(5);
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        String address = "00:11:22:33:44:86";
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(other).setName("GameSir-T1");
        // Two scan results share the pad's name. The assertion shows that the second device, not
        // the first, is the one kept in m_BluetoothDevice.
        scan.onLeScan(other, -40, new byte[0]);
        BluetoothDevice pad = ShadowBluetoothDevice.newInstance(address);
        shadowOf(pad).setName("GameSir-T1");
        scan.onLeScan(pad, -40, new byte[0]);
        idle(0);
        assertEquals(pad, a.m_BluetoothDevice);
        // The service's private GATT object is read by reflection so its callbacks can be driven
        // directly.
        BluetoothGatt gatt = ReflectionHelpers.getField(service, "bluetoothGatt");
        BluetoothGattService gs = new BluetoothGattService(UUID.fromString(GattAttributes.GAMESIR_BLE_SERVICE_UUID_STR),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic handle = new BluetoothGattCharacteristic(
                UUID.fromString(GattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        gs.addCharacteristic(handle);
        // Connecting triggers service discovery. The discoverable service with the notify/write
        // handle characteristic lets the connection finish with ConnectResult_0 and a two-byte
        // write to the pad.
        shadowOf(gatt).addDiscoverableService(gs);
        shadowOf(gatt).notifyConnection(address);
        idle(0);
        assertEquals(Arrays.asList("GamePadInput_ConnectResult_0"), sent());
        assertTrue(Arrays.equals(new byte[] {5, 1}, shadowOf(gatt).getLatestWrittenBytes()));

        // Reports arrive as characteristic changes. One starting with 2 produces a button event;
        // one starting with 1 produces both a left and a right axis event, with values formatted
        // to two decimals.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, handle, new byte[] {2, 0, 96});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, handle, new byte[] {1, (byte) 255, 0, (byte) 128, 1});
        idle(0);
        assertEquals(Arrays.asList("GamePadInput_ConnectResult_0", "GamePadInput_BtnEvent_0_96",
                "GamePadInput_AxisEvent_LeftAxis_1.00_-1.00", "GamePadInput_AxisEvent_RightAxis_0.00_-1.00"), sent());

        UnityPlayer.messages.clear();
        assertEquals(0, WeNZMessageHub.VibrateGamePad());
        // Disconnect returns 0 and closes the GATT connection; the disconnection callback that
        // follows reports ConnectResult_1.
        assertEquals(0, WeNZMessageHub.DisconnectToGamePad());
        idle(0);
        assertFalse(shadowOf(gatt).isConnected());
        shadowOf(gatt).notifyDisconnection(address);
        idle(0);
        assertEquals(Arrays.asList("GamePadInput_ConnectResult_1"), sent());
    }

    private static MotionEvent touch(float x, float y, float pressure) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer ACTION_DOWN at (x, y) with the given pressure, timestamped with the
        // current uptime.
        return MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, pressure, 1f, 0, 1f, 1f, 0, 0);
    }

    @Test
    public void inputWaitsForInitUnityInputAndPressureIsSent() {
        AFMainActivity a = start().get();
        View player = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        List<Object> reached = new ArrayList<>();
        player.setOnTouchListener((v, e) -> reached.add(e));
        player.setOnKeyListener((v, code, e) -> reached.add(e));
        assertEquals(0, WeNZMessageHub.Req3DTouchSupportedInfo());
        // Before InitUnityInput, dispatch reports both events as handled, but neither reaches the
        // player view's listeners.
        assertTrue(a.dispatchTouchEvent(touch(10, 20, 0.5f)));
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        assertTrue(reached.isEmpty());
        WeNZMessageHub.InitUnityInput();
        a.dispatchTouchEvent(touch(10, 20, 0.5f));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        idle(0);
        assertEquals(2, reached.size());
        // With force touch unsupported, events pass through once input is initialised, yet no
        // touch messages are sent.
        assertTrue(sent().isEmpty());

        TouchForceManager.setForceSupported(true);
        ShadowLog.clear();
        a = start().get();
        // With force support on, the activity logs that its hook succeeded under the dev01 tag
        // during start.
        assertTrue(logs("dev01").contains("Hook func succ."));
        WeNZMessageHub.Req3DTouchSupportedInfo();
        idle(0);
        assertTrue(a.dispatchTouchEvent(touch(540, 960, 0.75f)));
        // The query sends Enable3DTouch_true, and a touch then reports x, y and pressure, giving
        // 540_960_0.75 here.
        assertEquals(Arrays.asList("TouchInput_Enable3DTouch_true", "TouchInput_Update3DTouchInfo_540_960_0.75"), sent());
    }

    private static CellInfo lte(boolean registered, int dbm) {
        // An LTE cell entry with the given registration flag and an RSRP in dBm.
        return CellInfoLteBuilder.newBuilder().setRegistered(registered)
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(dbm).build()).build();
    }

    @Test
    public void cellInfoListenerNeedsLocationAndReadsRegisteredLte() {
        ActivityController<AFMainActivity> c = start();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A registered cell at -95 dBm and an unregistered one at -60 dBm. Only the registered one
        // is read, even though it is weaker.
        shadowOf(tm).setAllCellInfo(Arrays.asList(lte(true, -95), lte(false, -60)));
        WeNZMessageHub.StartCellInfoListener();
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        // Without location permissions the listener isn't registered, so a signal change leaves
        // the strength at 0.
        assertEquals(0, c.get().getSignalStrength());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WeNZMessageHub.StartCellInfoListener();
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        assertEquals(-95, c.get().getSignalStrength());
        // Pausing unregisters the listener, so the new cell at -80 is ignored until resume
        // registers it again.
        c.pause();
        shadowOf(tm).setAllCellInfo(Arrays.asList(lte(true, -80)));
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        assertEquals(-95, c.get().getSignalStrength());
        c.resume();
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        assertEquals(-80, c.get().getSignalStrength());
    }

    private void installBrowser(int versionCode) {
        // Installs a package with the browser's package name and the given version code.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mtt";
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void browserCheckDownloadAndUpdateIntents() {
        AFMainActivity a = start().get();
        assertFalse(WeNZMessageHub.CheckQBrowserUpdateValid());
        installBrowser(611709);
        // Version 611709 is refused and 611710 accepted, so the check needs at least 611710.
        assertFalse(WeNZMessageHub.CheckQBrowserUpdateValid());
        installBrowser(611710);
        assertTrue(WeNZMessageHub.CheckQBrowserUpdateValid());
        String market = "mttbrowser://url=qb://market/softdetail?pkgname=com.gs5.cfm&b_f=060101&action=2";
        // The update intent targets the browser's package and carries the market URI as its data.
        WeNZMessageHub.UpdateViaQBrowser();
        Intent update = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mtt", update.getPackage());
        assertEquals(market, update.getDataString());

        // The download opens a web page through ACTION_VIEW; after that, package-added broadcasts
        // are acted on.
        WeNZMessageHub.DownloadQBrowser();
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("mdc.html5.qq.com", download.getData().getHost());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tencent.mtt")));
        idle(0);
        // With 611710 still installed, the broadcast starts nothing. Once 611711 is installed, the
        // same broadcast starts the update intent.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        installBrowser(611711);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tencent.mtt")));
        idle(0);
        assertEquals(market, shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void gles3ConfigIsSavedAndAppliedThroughHookerAtTheNextStart() {
        AFMainActivity a = start().get();
        // Reads and discards whatever the first start left.
        HookStandIn.takeRenderFlags();
        int ram = Integer.parseInt(WeNZMessageHub.getRamSize());
        // Saved with the device's own RAM size in MB as the GPU-skin threshold. The current run
        // applies nothing and reads -1.
        WeNZMessageHub.SaveOpenGLES3Config(true, true, ram);
        assertEquals(ram, a.getSharedPreferences("OpenGLES3Config", 0).getInt("MemSizeForGPUSkin", 0));
        assertEquals(-1, HookStandIn.takeRenderFlags());
        a = start().get();
        // The next start applies flags 3 and clears EnableGLES3, so a third start applies nothing
        // until the config is saved again.
        assertEquals(3, HookStandIn.takeRenderFlags());
        assertFalse(a.getSharedPreferences("OpenGLES3Config", 0).getBoolean("EnableGLES3", true));
        start();
        assertEquals(-1, HookStandIn.takeRenderFlags());

        // A threshold one MB above the device RAM applies flags 1 instead of 3, and saving with
        // GLES3 off applies nothing.
        WeNZMessageHub.SaveOpenGLES3Config(true, true, ram + 1);
        start();
        assertEquals(1, HookStandIn.takeRenderFlags());
        WeNZMessageHub.SaveOpenGLES3Config(false, true, 0);
        start();
        assertEquals(-1, HookStandIn.takeRenderFlags());
    }
}
