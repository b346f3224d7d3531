/*
 * Stand-in for the game engine's player view: a FrameLayout that the host activity shows. Creating
 * it makes its activity the engine's current activity. Messages sent to engine objects with
 * UnitySendMessage are printed and kept in `messages` so that tests and the launcher can read them.
 * Pausing or quitting stops it taking input; focus and configuration calls need no work here.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** The activity of the newest player. */
    public static Activity currentActivity;

    /** Every message sent to the engine, oldest first, each as {gameObject, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    private final Bundle settings = new Bundle();
    private boolean paused;
    private boolean quit;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Unity delivers this to the named GameObject's method in the engine; here it is only recorded
     * and printed.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[] {gameObject, method, message});
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }

    /** The player's settings; empty, so every caller gets its default. */
    public Bundle getSettings() {
        return settings;
    }

    /** Input handed to the engine; consumed while the player runs. */
    public boolean injectEvent(InputEvent event) {
        // Unity passes the event to the engine; here its content is never read, only null, pause
        // and quit decide.
        return event != null && !quit && !paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void quit() {
        quit = true;
        paused = true;
    }

    /** No engine renders here, so focus changes need no work. */
    public void windowFocusChanged(boolean hasFocus) {
    }

    /** The activity's resources already hold the new configuration; nothing to re-layout. */
    public void configurationChanged(Configuration newConfig) {
    }
}
