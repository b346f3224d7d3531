/*
 * Stand-in for the gamepad SDK's listener: receives the pad's stick, button, combined-button and
 * state events decoded from its reports (see GamePad).
 */
package com.tencent.tmgp.cf.gamepad;

public interface IGamePadEventListener {
    void onGamePadAxisEvent(AxisEvent event);

    void onGamePadButtonEvent(ButtonEvent event);

    void onGamePadCompositeButtonEvent(CompositeButtonEvent event);

    void onGamePadStateEvent(String jsonString);
}
