/*
 * Stand-in for the gamepad SDK's button event: an action (KeyEvent.ACTION_DOWN or ACTION_UP) and
 * an Android key code (KeyEvent.KEYCODE_BUTTON_A and the like).
 */
package com.tencent.tmgp.cf.gamepad;

import android.view.KeyEvent;

public class ButtonEvent {
    private final int action;
    private final int keyCode;

    public ButtonEvent(int action, int keyCode) {
        this.action = action;
        this.keyCode = keyCode;
    }

    public int getAction() {
        return action;
    }

    public int getKeyCode() {
        return keyCode;
    }

    /** The key code's name, e.g. "KEYCODE_BUTTON_A". */
    public String getKeyCodeStr(int keyCode) {
        return KeyEvent.keyCodeToString(keyCode);
    }
}
