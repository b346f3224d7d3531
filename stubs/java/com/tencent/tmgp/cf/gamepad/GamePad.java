/*
 * Stand-in for the gamepad SDK's report decoder. The pad sends reports as notifications of its
 * handle characteristic (GattAttributes); the first byte is the report type:
 *   0x01 sticks:  [0x01, lx, ly, rz, rrz]      unsigned bytes, 128 = centre, mapped to -1..1
 *   0x02 button:  [0x02, action, keyCode]       action 0 = down, 1 = up (KeyEvent.ACTION_*)
 *   0x03 buttons: [0x03, action, n, k1 .. kn]   n buttons pressed or released together
 *   0x04 state:   [0x04, battery]               battery percent, reported as {"battery":N}
 * Commands written to the pad: [0x05, 0x01] vibrates once.
 * When BLEUseEncode is on, the pad XORs byte i of each report with byte i % 6 of its own
 * Bluetooth address (given with setBTMac), and decode undoes it.
 */
package com.tencent.tmgp.cf.gamepad;

public class GamePad {
    public static final byte REPORT_AXIS = 0x01;
    public static final byte REPORT_BUTTON = 0x02;
    public static final byte REPORT_COMPOSITE = 0x03;
    public static final byte REPORT_STATE = 0x04;
    public static final byte COMMAND_VIBRATE = 0x05;

    /** Whether the pad is switched to encoded reports. */
    public static boolean BLEUseEncode = false;

    private static byte[] sBTMac = new byte[6];

    public static void setBTMac(byte[] mac) {
        sBTMac = mac.clone();
    }

    /** Undoes the address XOR when encoding is on; otherwise returns the report unchanged. */
    static byte[] decode(byte[] report, boolean encoded) {
        byte[] out = report.clone();
        if (encoded && sBTMac.length > 0) {
            for (int i = 0; i < out.length; i++) {
                out[i] ^= sBTMac[i % sBTMac.length];
            }
        }
        return out;
    }

    /** Turns one decoded report into its event for the listener; unknown or short reports are dropped. */
    static void dispatch(byte[] report, IGamePadEventListener listener) {
        if (report == null || report.length == 0 || listener == null) {
            return;
        }
        switch (report[0]) {
            case REPORT_AXIS:
                if (report.length >= 5) {
                    listener.onGamePadAxisEvent(new AxisEvent(axis(report[1]), axis(report[2]), axis(report[3]), axis(report[4])));
                }
                break;
            case REPORT_BUTTON:
                if (report.length >= 3) {
                    listener.onGamePadButtonEvent(new ButtonEvent(report[1], report[2] & 0xff));
                }
                break;
            case REPORT_COMPOSITE:
                if (report.length >= 3 && report.length >= 3 + (report[2] & 0xff)) {
                    int[] keys = new int[report[2] & 0xff];
                    for (int i = 0; i < keys.length; i++) {
                        keys[i] = report[3 + i] & 0xff;
                    }
                    listener.onGamePadCompositeButtonEvent(new CompositeButtonEvent(report[1], keys));
                }
                break;
            case REPORT_STATE:
                if (report.length >= 2) {
                    listener.onGamePadStateEvent("{\"battery\":" + (report[1] & 0xff) + "}");
                }
                break;
            default:
                break;
        }
    }

    private static float axis(byte value) {
        float v = ((value & 0xff) - 128) / 127f;
        return Math.max(-1f, Math.min(1f, v));
    }
}
