/*
 * Checks WeNZMessageHub's static queries and actions against Robolectric shadows, and, where the
 * hub reads /proc or /sys files or live sockets, against the host itself. setUp clears the static
 * UnityPlayer.messages list, posts a sticky battery broadcast and starts AFMainActivity, so the
 * hub's calls act on a running activity with a known battery temperature. Expected values are
 * computed the way the hub must compute them, for example by summing /proc fields or hashing a
 * signature, so the checks hold on any Linux host.
 */
package com.tencent.tmgp.cf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Idle;

@RunWith(RobolectricTestRunner.class)
public class WeNZMessageHubTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AFMainActivity activity;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        // Sticky and sent before the activity starts, so a battery receiver registered at startup
        // gets the 315 reading at once. The hub reports it as 31.5, the tenths divided by ten.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 315));
        activity = Robolectric.buildActivity(AFMainActivity.class).setup().get();
    }

    private TelephonyManager tm() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Sets the active network and the telephony type. The type name is set by reflection because
     * newInstance takes no name, and the callers vary its case.
     */
    private void network(int type, String name, int mobileType, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        shadowOf(tm()).setNetworkType(mobileType);
    }

    @Test
    public void deviceNetworkBatteryAndBrightness() {
        ShadowBuild.setDevice("dv");
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "ds");
        ShadowBuild.setId("id");
        ShadowBuild.setProduct("pr");
        ShadowBuild.setBoard("bo");
        ShadowBuild.setManufacturer("ma");
        ShadowBuild.setHardware("hw");
        ShadowBuild.setTags("tg");
        ShadowBuild.setBrand("br");
        // Fields joined by spaces in the order device, display, id, product, device again, board,
        // manufacturer, hardware, tags, brand.
        assertEquals("dv ds id pr dv bo ma hw tg br", WeNZMessageHub.GetDeviceInfo());

        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", TelephonyManager.NETWORK_TYPE_LTE, true);
        assertEquals("4G", WeNZMessageHub.GetNetworkType());
        // A lowercase type name still counts as mobile. HSPAP maps to 3G and LTE to 4G, while NR
        // and a disconnected Wi-Fi both give the string Unkwnown as spelled.
        network(ConnectivityManager.TYPE_MOBILE, "mobile", TelephonyManager.NETWORK_TYPE_HSPAP, true);
        assertEquals("3G", WeNZMessageHub.GetNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", TelephonyManager.NETWORK_TYPE_NR, true);
        assertEquals("Unkwnown", WeNZMessageHub.GetNetworkType());
        assertFalse(WeNZMessageHub.IsUsingWifi());
        // On mobile with no cell listener running the strength is 0; on Wi-Fi it is the
        // connection's RSSI.
        assertEquals(0, WeNZMessageHub.GetSignalStrength());
        network(ConnectivityManager.TYPE_WIFI, "WIFI", 0, false);
        assertEquals("Unkwnown", WeNZMessageHub.GetNetworkType());
        network(ConnectivityManager.TYPE_WIFI, "WIFI", 0, true);
        assertTrue(WeNZMessageHub.IsUsingWifi());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-55);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals(-55, WeNZMessageHub.GetSignalStrength());
        shadowOf(tm()).setNetworkOperatorName("Viettel");
        assertEquals("Viettel", WeNZMessageHub.GetTelecomInfo());

        assertEquals(31.5f, WeNZMessageHub.GetBatteryTemp(), 0.001f);
        // A new sticky broadcast updates the value once the looper runs: 402 becomes 40.2.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 402));
        ShadowLooper.idleMainLooper();
        assertEquals(40.2f, WeNZMessageHub.GetBatteryTemp(), 0.001f);

        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        assertEquals(200, WeNZMessageHub.GetBrightness());
        // Brightness 51 on the 0-255 scale is applied as 51 / 255 = 0.2 to the window, after the
        // posted change runs.
        assertTrue(WeNZMessageHub.SetBrightness(51));
        ShadowLooper.idleMainLooper();
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
    }

    @Test
    public void pathsDiskSpaceAndApkInfo() throws Exception {
        String root = Environment.getExternalStorageDirectory().getPath();
        assertEquals(root, WeNZMessageHub.GetSdCardRoot());
        assertEquals(root + "/Android/data/com.gs5.cfm", WeNZMessageHub.GetDataPath());
        assertEquals(root + "/Android/obb/com.gs5.cfm", WeNZMessageHub.GetObbPath());
        assertEquals(app.getExternalCacheDir().getPath(), WeNZMessageHub.GetCachePath());
        ShadowStatFs.registerStats("/x", 1000000, 800000, 700000);
        // 700000 available blocks times a 4096-byte block.
        assertEquals(700000L * 4096, WeNZMessageHub.GetAvailableDiskSpaceInBytes("/x"));

        assertEquals(1, WeNZMessageHub.getAPKVersionCode());
        assertEquals("1.0", WeNZMessageHub.getAPKVersionName());
        assertEquals("com.gs5.cfm", WeNZMessageHub.getAPKBundleId());
        assertEquals("CFM", WeNZMessageHub.getAPKName());
        // No signatures gives null. With two, only the first certificate is hashed, giving 32
        // lowercase hex digits of its MD5.
        assertNull(WeNZMessageHub.getAPKSignature());
        byte[] cert = {0x30, 0x0a, (byte) 0xff, 0x00};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.gs5.cfm").signatures =
                new Signature[] {new Signature(cert), new Signature(new byte[] {1})};
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(cert))),
                WeNZMessageHub.getAPKSignature());

        // No device id gives an empty string rather than null.
        assertEquals("", WeNZMessageHub.getIMEI());
        shadowOf(tm()).setDeviceId("356938035643809");
        assertEquals("356938035643809", WeNZMessageHub.getIMEI());
        // No process memory info on this host: the lookup fails and 0 is returned.
        assertEquals(0, WeNZMessageHub.getAppMemUse());
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a"});
        // ABIs are joined with semicolons, and an empty list gives null.
        assertEquals("arm64-v8a;armeabi-v7a", WeNZMessageHub.getCPUArchitecture());
        ShadowBuild.setSupportedAbis(new String[0]);
        assertNull(WeNZMessageHub.getCPUArchitecture());
    }

    @Test
    public void cameraCompassAndCarrier() {
        // Without permission and with false, the result is 0 and nothing is requested. With true,
        // the camera permission is requested with code 111 and 2 is returned; once granted, the
        // result is 1.
        assertEquals(0, WeNZMessageHub.CheckCamera(false));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(2, WeNZMessageHub.CheckCamera(true));
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(1, WeNZMessageHub.CheckCamera(false));

        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The compass check needs both a magnetic-field sensor and an accelerometer.
        assertFalse(WeNZMessageHub.CheckCompass());
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        assertFalse(WeNZMessageHub.CheckCompass());
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertTrue(WeNZMessageHub.CheckCompass());

        shadowOf(tm()).setSimOperator("46001");
        shadowOf(tm()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // An absent SIM gives 0 whatever the operator code. With the SIM ready the first two codes
        // give 2 and 3, and the third gives 0.
        assertEquals(0, WeNZMessageHub.GetCarrierIndex());
        shadowOf(tm()).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals(2, WeNZMessageHub.GetCarrierIndex());
        shadowOf(tm()).setSimOperator("46011");
        assertEquals(3, WeNZMessageHub.GetCarrierIndex());
        shadowOf(tm()).setSimOperator("45204");
        assertEquals(0, WeNZMessageHub.GetCarrierIndex());
    }

    /** The sum of count whitespace-separated numbers from index from of the file's first line (after skip). */
    private static long sum(String file, String skip, int from, int count) throws Exception {
        String line = Files.readAllLines(Paths.get(file)).get(0);
        // Splits the text after the first occurrence of skip: for /proc/stat that is the aggregate
        // cpu label, and for /proc/pid/stat it is the ')' closing the command name, which may
        // itself contain spaces.
        String[] f = line.substring(line.indexOf(skip) + skip.length()).trim().split("\\s+");
        long sum = 0;
        for (int i = from; i < from + count; i++) {
            sum += Long.parseLong(f[i]);
        }
        return sum;
    }

    @Test
    public void ramCpuTimesAndFrequencyFromTheSystemFiles() throws Exception {
        // MemTotal on the first line is in kB, so dividing by 1024 gives the MB string the hub
        // returns.
        assertEquals(String.valueOf(sum("/proc/meminfo", ":", 0, 1) / 1024), WeNZMessageHub.getRamSize());
        // The first seven counters of the aggregate cpu line. They are read before and after the
        // hub call because they only grow in between.
        long before = sum("/proc/stat", "cpu", 0, 7);
        long total = WeNZMessageHub.GetTotalCpuTime();
        assertTrue(before <= total && total <= sum("/proc/stat", "cpu", 0, 7));

        // A child process whose pid the shadow reports as this process, so the hub reads the
        // child's stat. Fields 11 to 14 after ')' are utime, stime, cutime and cstime.
        Process sleeper = new ProcessBuilder("sleep", "30").start();
        try {
            Thread.sleep(200);
            ShadowProcess.setPid((int) sleeper.pid());
            assertEquals(sum("/proc/" + sleeper.pid() + "/stat", ")", 11, 4), WeNZMessageHub.GetAppProcessCPUTime());
        } finally {
            sleeper.destroy();
        }
        // Once the child is destroyed and reaped, its /proc entry is gone and the hub returns 0.
        sleeper.waitFor();
        assertEquals(0, WeNZMessageHub.GetAppProcessCPUTime());

        // Without cpufreq (as on most build machines) each reading falls back to its marker.
        assertEquals(cpufreq("scaling_governor", "Unknown"), WeNZMessageHub.GetCurCPUScalingGovernor());
        assertEquals(cpufreq("cpuinfo_max_freq", "N/A"), WeNZMessageHub.GetMaxCPUFreq());
        // The current frequency can change between reads, so the check compares only whether both
        // values are Unknown.
        assertEquals(cpufreq("scaling_cur_freq", "Unknown").equals("Unknown"),
                WeNZMessageHub.GetCurCPUScalingFreq().equals("Unknown"));
    }

    private static String cpufreq(String name, String missing) throws Exception {
        Path file = Paths.get("/sys/devices/system/cpu/cpu0/cpufreq", name);
        // A value read from cpu0's cpufreq file, or the marker when the file can't be read.
        return Files.isReadable(file) ? Files.readAllLines(file).get(0).trim() : missing;
    }

    @Test
    public void udpTableAndAbnormalCheck() throws Exception {
        // With the shadow's default pid the hub finds no UDP table, so it returns N/A and the
        // check returns false.
        assertEquals("N/A", WeNZMessageHub.GetUdpInfo());
        assertFalse(WeNZMessageHub.IsUdpAbnormal(0, 0, 1));
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        try (DatagramChannel quiet = DatagramChannel.open(StandardProtocolFamily.INET);
                DatagramChannel flooded = DatagramChannel.open(StandardProtocolFamily.INET);
                DatagramChannel sender = DatagramChannel.open(StandardProtocolFamily.INET)) {
            quiet.bind(new InetSocketAddress("127.0.0.1", 0));
            // A 1024-byte receive buffer and 64 unread datagrams of 1200 bytes each make this
            // socket's receive queue overflow.
            flooded.setOption(StandardSocketOptions.SO_RCVBUF, 1024);
            flooded.bind(new InetSocketAddress("127.0.0.1", 0));
            int quietPort = ((InetSocketAddress) quiet.getLocalAddress()).getPort();
            int floodedPort = ((InetSocketAddress) flooded.getLocalAddress()).getPort();
            for (int i = 0; i < 64; i++) {
                sender.send(ByteBuffer.allocate(1200), flooded.getLocalAddress());
            }
            // /proc lists each local port as four uppercase hex digits after a colon.
            assertTrue(WeNZMessageHub.GetUdpInfo().contains(String.format(":%04X ", quietPort)));
            // Expected outcomes: the quiet port is abnormal against 0 but not against 1; the
            // flooded port is abnormal against 1 but not against Integer.MAX_VALUE; port 0 is
            // abnormal against 1; and a third argument of 0 makes even the quiet port abnormal at
            // Integer.MAX_VALUE.
            assertTrue(WeNZMessageHub.IsUdpAbnormal(quietPort, 0, 1));
            assertFalse(WeNZMessageHub.IsUdpAbnormal(quietPort, 1, 1));
            assertTrue(WeNZMessageHub.IsUdpAbnormal(floodedPort, 1, 1));
            assertFalse(WeNZMessageHub.IsUdpAbnormal(floodedPort, Integer.MAX_VALUE, 1));
            assertTrue(WeNZMessageHub.IsUdpAbnormal(0, 1, 1));
            assertTrue(WeNZMessageHub.IsUdpAbnormal(quietPort, Integer.MAX_VALUE, 0));
        }
    }

    @Test
    public void rankDeviceFromTheWhiteList() {
        // The brand and model are looked up in the white list. In these cases only rank 0 sets
        // acceptAutoAdjustGraphicsSettings to true.
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setModel("redmi 4x");
        assertEquals(1, WeNZMessageHub.RankDevice());
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setModel("SM-J200G");
        assertEquals(2, WeNZMessageHub.RankDevice());
        assertFalse(WeNZMessageHub.acceptAutoAdjustGraphicsSettings);
        ShadowBuild.setModel("SM-A000");
        assertEquals(1, WeNZMessageHub.RankDevice());
        assertFalse(WeNZMessageHub.acceptAutoAdjustGraphicsSettings);
        ShadowBuild.setModel("SM-G950F");
        assertEquals(0, WeNZMessageHub.RankDevice());
        assertTrue(WeNZMessageHub.acceptAutoAdjustGraphicsSettings);
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void banksAreCopiedFromAssets() throws Exception {
        File dir = Files.createTempDirectory("banks").toFile();
        // A colon-separated list whose empty entries are skipped. The destination is a prefix to
        // which each name is appended, here the directory plus a slash.
        WeNZMessageHub.CopyBankFromApk("DeviceWhiteList.xml::MTO.properties:", dir + "/");
        assertTrue(Arrays.equals(asset("DeviceWhiteList.xml"), Files.readAllBytes(new File(dir, "DeviceWhiteList.xml").toPath())));
        assertTrue(Arrays.equals(asset("MTO.properties"), Files.readAllBytes(new File(dir, "MTO.properties").toPath())));
        WeNZMessageHub.CopyBankFromApk("VNGConfiguration.ref:missing.bnk:MTO.properties", dir + "/sub_");
        assertTrue(new File(dir, "sub_VNGConfiguration.ref").exists());
        // Three files in all: the missing asset is skipped and the name after it isn't copied, so
        // only sub_VNGConfiguration.ref is added.
        assertEquals(3, dir.list().length);
    }

    @Test
    public void deviceConditionReport() {
        WeNZMessageHub hub = new WeNZMessageHub();
        // An argument of -1 reports CPUFreqLimited=0. A frequency is reported together with the
        // CPU usage and the 31.5 temperature from setUp, printed to six decimals.
        hub.ReportCPUFreqLimitCheckResult(-1);
        hub.ReportCPUFreqLimitCheckResult(1500000);
        assertEquals("CheckDeviceConditionResult_CPUFreqLimited=0", UnityPlayer.messages.get(0)[2]);
        assertTrue(UnityPlayer.messages.get(1)[2],
                UnityPlayer.messages.get(1)[2].matches("CheckDeviceConditionResult_CPUFreqLimited=1500000_CpuUsage=.+_Temp=31.500000"));
        // The check reports also when the current frequency cannot be read (no cpufreq here).
        UnityPlayer.messages.clear();
        // The check reports from another thread, so Idle.until waits for its first message.
        hub.BeginCheckDeviceCondition();
        Idle.until(() -> !UnityPlayer.messages.isEmpty());
        assertTrue(UnityPlayer.messages.get(0)[2].startsWith("CheckDeviceConditionResult_CPUFreqLimited="));
    }

    @Test
    public void throwExceptionRethrowsTheEngineStackAndForceGC() throws Exception {
        try {
            // The message puts the stack between begin and end marker lines under the exception
            // type. The top stack frame is rewritten to WGThrowException, with a bracketed file
            // name and a line number in range.
            WeNZMessageHub.WGThrowException("NullReferenceException", "at Game.Update()\n");
            fail();
        } catch (RuntimeException e) {
            assertEquals("[C# Exception: NullReferenceException]\n---------------C# Crash Stack Begin-------------\n"
                    + "at Game.Update()\n---------------C# Crash Stack End-------------\n", e.getMessage());
            StackTraceElement top = e.getStackTrace()[0];
            assertEquals("WGThrowException", top.getMethodName());
            assertTrue(top.getFileName().matches("\\[SSGamePluginManager\\.java:\\d+\\]"));
            assertTrue(top.getLineNumber() >= 0 && top.getLineNumber() < 100000);
        }
        WeakReference<Object> ref = new WeakReference<>(new Object());
        // The weak reference's referent is unreachable, so the collection ForceGC runs clears it.
        WeNZMessageHub.ForceGC();
        assertNull(ref.get());
    }
}
