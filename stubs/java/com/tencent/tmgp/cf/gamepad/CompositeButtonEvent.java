/*
 * Stand-in for the gamepad SDK's combined-button event: several buttons that went down or up
 * together, as Android key codes.
 */
package com.tencent.tmgp.cf.gamepad;

public class CompositeButtonEvent {
    private final int action;
    private final int[] keyCodes;

    public CompositeButtonEvent(int action, int[] keyCodes) {
        this.action = action;
        this.keyCodes = keyCodes;
    }

    public int getAction() {
        return action;
    }

    public int[] getKeyCodes() {
        return keyCodes.clone();
    }
}
