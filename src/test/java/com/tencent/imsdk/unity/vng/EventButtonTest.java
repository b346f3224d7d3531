/*
 * Checks the event button row that VNGHelper shows over the running game: which server-listed
 * buttons appear and in what order, which ones carry a red dot, and what clicking them opens.
 * Buttons are found by their position tag in the ExpandableSelector and identified by the drawable
 * resource they were created from. Seen state is stored per button with FileUtils, so the red dots
 * stay off after the row is hidden and shown again.
 */
package com.tencent.imsdk.unity.vng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.android.m6.guestlogin.utils.FileUtils;
import com.karumi.expandableselector.ExpandableSelector;
import com.quadeno.mb.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.StubServer;
import testsupport.Idle;
import testsupport.ShadowNativeActivity;
import testsupport.VngHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeActivity.class)
public class EventButtonTest {
    private Activity act;

    private ExpandableSelector row() {
        return VngHost.find(act.findViewById(android.R.id.content), ExpandableSelector.class);
    }

    /**
     * Position 0 is the toggle, and the listed buttons follow from position 1.
     */
    private View button(int position) {
        return row().findViewWithTag(position);
    }

    private int image(int position) {
        return shadowOf(((ImageButton) button(position)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The row is built after unityShowPlatform returns, so show waits until the row is in the view
     * tree.
     */
    private void show() {
        VNGHelper.unityShowPlatform(1);
        Idle.until(() -> row() != null);
    }

    @Test
    public void buttonsSortedWithRedDotsAndClicksOpenPages() {
        StubServer server = VngHost.reset();
        // The buttons are listed out of order, and the one flagged false never appears. The row
        // holds the toggle plus b (1), support (2) and a (3), sorted by the last argument.
        server.login.addEventButton(true, "https://promo.example/a", 3);
        server.login.addSupportButton(2);
        server.login.addEventButton(true, "https://promo.example/b", 1);
        server.login.addEventButton(false, "https://promo.example/hidden", 0);
        act = VngHost.start(new Intent(), true).get();
        FileUtils.storeLastestSocial(act, "GU", "token1", "1000042", "GU");
        VNGHelper.initialize();
        show();
        // The button list is requested with the stored user id.
        assertEquals("1000042", server.actions("EventButton.show").get(0).p("userID"));
        assertEquals(4, row().getChildCount());
        // The toggle carries a red dot while any web button is unseen. The support button never
        // has one.
        assertEquals(R.drawable.button_first_reddot, image(0));
        assertEquals(R.drawable.button_web_reddot, image(1));
        assertEquals(R.drawable.button_cs, image(2));
        assertEquals(R.drawable.button_web_reddot, image(3));

        button(0).performClick();
        assertEquals(View.VISIBLE, button(1).getVisibility());
        // Opening b stores a nonzero timestamp under button_1 and clears b's dot. a's dot is still
        // unseen, so the toggle keeps its own dot.
        button(1).performClick();
        assertEquals("https://promo.example/b", shadowOf(VngHost.latestWebView()).getLastLoadedUrl());
        String stamp = FileUtils.getEventButtonInfo(act, "button_1");
        assertTrue(Long.parseLong(stamp) > 0);
        assertEquals(R.drawable.button_web, image(1));
        assertEquals(R.drawable.button_first_reddot, image(0));
        // The row hides 5 s after a page opened from it.
        assertEquals(View.VISIBLE, button(1).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, button(1).getVisibility());

        button(2).performClick();
        String url = shadowOf(VngHost.latestWebView()).getLastLoadedUrl();
        assertTrue(url, url.contains("do=Cskh.show&token=token1&accType=GU&userId=1000042&"));
        assertTrue(url, url.contains("&rolename=&level=&guild=&content=&serverid=&"));

        // Opening a, the last unseen page, removes the toggle's dot. The next toggle click
        // collapses the row to GONE.
        button(3).performClick();
        assertEquals(R.drawable.button_first, image(0));
        button(0).performClick();
        assertEquals(View.GONE, button(1).getVisibility());

        // Seen buttons stay without a red dot when the button is shown again.
        VNGHelper.unityHidePlatform();
        // Rebuilding the row reads the stored timestamps, so the web buttons and the toggle come
        // back without dots.
        show();
        assertEquals(R.drawable.button_first, image(0));
        assertEquals(R.drawable.button_web, image(1));
        assertEquals(R.drawable.button_web, image(3));
    }
}
