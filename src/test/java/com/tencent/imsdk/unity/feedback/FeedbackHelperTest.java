/*
 * Exercises FeedbackHelper's static entry points: role values stored through setters, pages opened
 * with those values, and the replies sent to the engine through UnityPlayer.messages. Each reply
 * goes to the IMFeedback object under the callback name given in the call. Its payload is the
 * caller's tag, a bar and a JSON object. State lives in static fields, so setUp clears the helper
 * instance and resets VngHost before each test.
 */
package com.tencent.imsdk.unity.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.m6.guestlogin.utils.FileUtils;
import com.tencent.imsdk.IMErrorDef;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Idle;
import testsupport.ShadowNativeActivity;
import testsupport.VngHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeActivity.class)
public class FeedbackHelperTest {
    @Before
    public void setUp() {
        VngHost.reset();
        // Without this, a helper initialized by an earlier test would carry its channel and role
        // values over.
        FeedbackHelper.feedbackInstance = null;
    }

    /**
     * Reads the index-th engine message and checks its object, function and tag. For a payload of
     * "5|{...}" with tag 5, it returns the JSON after the first bar.
     */
    private static JSONObject reply(int index, String function, int tag) throws Exception {
        String[] msg = UnityPlayer.messages.get(index);
        assertEquals("Tencent.iMSDK.IMFeedback", msg[0]);
        assertEquals(function, msg[1]);
        assertTrue(msg[2], msg[2].startsWith(tag + "|"));
        return new JSONObject(msg[2].substring(msg[2].indexOf('|') + 1));
    }

    private static String loadedUrl() {
        return shadowOf(VngHost.latestWebView()).getLastLoadedUrl();
    }

    @Test
    public void customerServiceOpensSupportPageWithRoleValues() throws Exception {
        Activity act = VngHost.start(new Intent(), true).get();
        FileUtils.storeLastestSocial(act, "GU", "token1", "1000042", "GU");
        // initialize returns true with an activity started, unlike the test below, which starts
        // none.
        assertTrue(FeedbackHelper.initialize());
        FeedbackHelper.setChannel("VNG");
        FeedbackHelper.setRoleName("Hero");
        FeedbackHelper.setLevel("30");
        FeedbackHelper.setServerId("s7");
        FeedbackHelper.setRoleId("r1");
        FeedbackHelper.setZone("z2");
        assertEquals("Hero", FeedbackHelper.getRoleName());
        assertEquals("30", FeedbackHelper.getLevel());
        assertEquals("s7", FeedbackHelper.getServerId());
        assertEquals("r1", FeedbackHelper.getRoleId());
        assertEquals("z2", FeedbackHelper.getZone());

        // The extra JSON supplies guild and content, and the setters supply the rest. The reply
        // carries retCode 1 and state 1 under tag 5.
        FeedbackHelper.showCustomerService(5, "OnCS", "{\"guild\":\"Wolves\",\"content\":\"lost-item\"}");
        String url = loadedUrl();
        assertTrue(url, url.contains("do=Cskh.show&token=token1&accType=GU&userId=1000042&"));
        assertTrue(url, url.contains("&rolename=Hero&level=30&guild=Wolves&content=lost-item&serverid=s7&"));
        JSONObject json = reply(0, "OnCS", 5);
        assertEquals(1, json.getInt("retCode"));
        assertEquals(1, json.getInt("state"));

        // Bad extra JSON: the page still opens with the values stored before.
        FeedbackHelper.setLevel("31");
        // The extra JSON cannot be parsed, yet the guild and content from the call before are
        // kept, and only the new level shows.
        FeedbackHelper.showHelpCenter(6, "OnHelp", "{guild:", "1");
        assertTrue(loadedUrl().contains("&level=31&guild=Wolves&content=lost-item&"));
        assertEquals(1, reply(1, "OnHelp", 6).getInt("state"));
        // Only content is given here, so the guild stays. The content is percent-encoded: a space
        // becomes %20, # becomes %23 and & becomes %26.
        FeedbackHelper.showFAQ(7, "OnFAQ", "{\"content\":\"faq #2 & more\"}");
        assertTrue(loadedUrl().contains("&guild=Wolves&content=faq%20%232%20%26%20more&"));
        assertEquals(1, reply(2, "OnFAQ", 7).getInt("state"));

        // A fresh helper has no listener: the page opens and the engine hears nothing.
        FeedbackHelper.initialize();
        FeedbackHelper.setChannel("VNG");
        ShadowDialog.reset();
        // After the second initialize the role values come out empty. This no-argument call sends
        // no reply, so the message count stays at 3.
        FeedbackHelper.showHelpCenter();
        assertTrue(loadedUrl().contains("&rolename=&level=&guild=&content=&serverid=&"));
        assertEquals(3, UnityPlayer.messages.size());
    }

    @Test
    public void errorsReachTheEngineAsTaggedReplies() throws Exception {
        // With no helper yet, the getters return empty strings, and getUnreadCount answers at once
        // with NOPACKAGE.
        assertEquals("", FeedbackHelper.getRoleName());
        FeedbackHelper.getUnreadCount(3);
        assertEquals(IMErrorDef.NOPACKAGE, reply(0, "OnGetNewMessageCount", 3).getInt("retCode"));

        // No channel: the host answers on its worker thread.
        assertFalse(FeedbackHelper.initialize());
        FeedbackHelper.getUnreadCount(4);
        Idle.until(() -> UnityPlayer.messages.size() == 2);
        JSONObject count = reply(1, "OnGetNewMessageCount", 4);
        assertEquals(IMErrorDef.NOPACKAGE, count.getInt("retCode"));
        assertEquals(0, count.getInt("count"));

        // No context: the channel answers state 0.
        FeedbackHelper.setChannel("VNG");
        // retCode 11 comes with the state 0 reply, and no dialog is created.
        FeedbackHelper.showCustomerService(8, "OnCS", "{}");
        JSONObject json = reply(2, "OnCS", 8);
        assertEquals(11, json.getInt("retCode"));
        assertEquals(0, json.getInt("state"));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
