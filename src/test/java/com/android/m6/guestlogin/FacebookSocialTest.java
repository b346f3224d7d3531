package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.m6.guestlogin.listener.IFBProfileCompleted;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.android.m6.guestlogin.listener.M6_FBTaskCompleted;
import com.android.m6.guestlogin.listener.M6_TaskCompleted;
import com.android.m6.guestlogin.utils.SocialManagement;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.Profile;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Host;
import testsupport.Idle;

@RunWith(RobolectricTestRunner.class)
public class FacebookSocialTest {
    private Activity host;

    @Before
    public void setUp() {
        FacebookStandIn.clear();
        // The arguments are id, name, email and token, as the profile assertions read them back.
        FacebookStandIn.setAccount("fb-1", "An", "an@example.com", "tok-1");
        FacebookStandIn.addFriend("fb-2", "Binh");
        host = Host.start();
    }

    /** The retry counters live for the whole process. */
    @After
    public void resetRetries() {
        // One counter is static on the login screen class and the other lives on the
        // SocialManagement singleton, so each test begins with retries allowed again.
        ReflectionHelpers.setStaticField(M6_CustomFBActivity.class, "retry", 0);
        ReflectionHelpers.setField(SocialManagement.getInstance(), "retry", 0);
    }

    private ActivityController<? extends Activity> launchLoginScreen() throws Exception {
        // The instanceof check shows that the flow started the Facebook login screen and not some
        // other activity.
        ActivityController<? extends Activity> screen = Host.launchNext(host);
        assertTrue(screen.get() instanceof M6_CustomFBActivity);
        return screen;
    }

    private static Object last(java.util.List<?> list) {
        // ShareDialog.SHOWN accumulates across calls, so the newest dialog is the one to check.
        return list.get(list.size() - 1);
    }

    @Test
    public void profileThroughTheLoginScreenRetriesAfterAnError() throws Exception {
        // The first login fails, so a profile arriving at all shows the screen retried the login.
        FacebookStandIn.failNextLogins(1, "network down");
        // A one-element array lets the anonymous callback store a result that the test thread then
        // reads.
        JSONObject[] got = new JSONObject[1];
        M6_LoginManager.GetFBProfile(host, new M6_TaskCompleted() {
            public void onSuccess(JSONObject data) { got[0] = data; }
            public void onFailure() { }
        });
        ActivityController<? extends Activity> screen = launchLoginScreen();
        Idle.until(() -> got[0] != null);
        assertEquals("fb-1", got[0].optString("id"));
        assertEquals("An", got[0].optString("name"));
        assertEquals("an@example.com", got[0].optString("email"));
        // Taking the screen through to destroy keeps the activity from lingering into later tests.
        screen.pause().stop().destroy();
    }

    @Test
    public void friendListsThroughLoginScreenAndGraphAndCancel() throws Exception {
        JSONArray[] screen = new JSONArray[1];
        M6_LoginManager.FBFriendList(host, new M6_FBTaskCompleted() {
            public void onComplete(JSONArray data) { screen[0] = data; }
            public void onFailure() { }
        });
        ActivityController<? extends Activity> first = launchLoginScreen();
        Idle.until(() -> screen[0] != null);
        first.pause().stop().destroy();
        assertEquals("Binh", screen[0].optJSONObject(0).optString("name"));
        assertTrue(screen[0].optJSONObject(0).has("picture"));

        JSONArray[] graph = new JSONArray[1];
        M6_FBTaskCompleted toGraph = new M6_FBTaskCompleted() {
            // A null answer is turned into an empty array, so the wait still ends when the Graph
            // request returns nothing.
            public void onComplete(JSONArray data) { graph[0] = data == null ? new JSONArray() : data; }
            public void onFailure() { }
        };
        // FBGetFriendList answers without a login screen being launched here, unlike FBFriendList.
        M6_LoginManager.FBGetFriendList(host, toGraph);
        Idle.until(() -> graph[0] != null);
        assertEquals("fb-2", graph[0].optJSONObject(0).optString("id"));

        FacebookStandIn.clear();
        graph[0] = null;
        M6_LoginManager.FBGetFriendList(host, toGraph);
        Idle.until(() -> graph[0] != null);
        assertEquals(0, graph[0].length());

        screen[0] = null;
        M6_LoginManager.FBFriendList(host, new M6_FBTaskCompleted() {
            public void onComplete(JSONArray data) { screen[0] = data; }
            public void onFailure() { }
        });
        ActivityController<? extends Activity> cancelled = launchLoginScreen();
        Idle.until(() -> cancelled.get().isFinishing());
        assertEquals("Action has canceled by user", ShadowToast.getTextOfLatestToast());
        assertNull(screen[0]);
        cancelled.pause().stop().destroy();
    }

    @Test
    public void friendListWhoseGraphRequestFailsSendsNothing() throws Exception {
        JSONArray[] got = new JSONArray[1];
        M6_LoginManager.FBFriendList(host, new M6_FBTaskCompleted() {
            public void onComplete(JSONArray data) { got[0] = data; }
            public void onFailure() { }
        });
        // Only create() is run, so the token change on the next line happens before the idle loop
        // lets the Graph request proceed.
        ActivityController<M6_CustomFBActivity> screen = Robolectric.buildActivity(M6_CustomFBActivity.class,
                shadowOf(host).getNextStartedActivity()).create();
        // The token is revoked after the login and before the Graph request.
        FacebookStandIn.setAccount("fb-1", "An", null, "tok-2");
        Idle.until(() -> screen.get().isFinishing());
        assertNull(got[0]);
        screen.destroy();
    }

    private void sharePhoto(int width, int height, String caption) throws Exception {
        File file = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank PNG of the given size is written, and the shown dialog must list the caption
            // and the size, e.g. "bitmap=64x48".
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The count is taken first so that the wait ends on a newly shown dialog and not on an
        // older one.
        int before = ShareDialog.SHOWN.size();
        M6_LoginManager.sharePhotoToFacebook(host, file.getPath(), caption);
        Idle.until(() -> ShareDialog.SHOWN.size() > before);
        assertTrue(last(ShareDialog.SHOWN).toString().contains("caption=" + caption + ", bitmap=" + width + "x" + height));
    }

    @Test
    public void sharesPhotosAndLinksOrToastsWhenLinksCannotBeShown() throws Exception {
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        M6_LoginManager.ShareFBDialog(image, host);
        assertTrue(last(ShareDialog.SHOWN).toString().contains("caption=Testing"));

        sharePhoto(64, 48, "My best kill");
        sharePhoto(32, 16, "Second round");

        // Without a share dialog, shareFacebookFeed shows an update toast and never calls the
        // listener.
        FacebookStandIn.setShareDialogAvailable(false);
        boolean[] called = new boolean[1];
        M6_LoginManager.shareFacebookFeed(host, "https://game.example", "c", "https://game.example/i.png", "d",
                new M6_FBShareTaskCompleted() {
                    public void onSuccess(Sharer.Result result) { called[0] = true; }
                    public void onCancel() { called[0] = true; }
                    public void onError(FacebookException e) { called[0] = true; }
                });
        Idle.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Cannot use share function!Please update Facebook application.", ShadowToast.getTextOfLatestToast());
        assertFalse(called[0]);
    }

    @Test
    public void socialProfileRetriesNullProfileAndReportsErrorsAndCancel() {
        SocialManagement social = SocialManagement.getInstance();
        // Zeroed here as well, since the @After reset runs only once the test has finished.
        ReflectionHelpers.setField(social, "retry", 0);
        Object[] got = new Object[1];
        IFBProfileCompleted listener = new IFBProfileCompleted() {
            public void onSuccess(Profile profile) { got[0] = profile; }
            public void onFailure(int code, String message) { got[0] = code + " " + message; }
        };
        social.GetFBProfile(host, listener);
        Idle.until(() -> got[0] != null);
        assertTrue(got[0] instanceof Profile);
        // The counter reads 1, so the first login gave no profile and was retried once before the
        // profile arrived.
        assertEquals(1, (int) ReflectionHelpers.getField(social, "retry"));

        FacebookStandIn.failNextLogins(1, "network down");
        got[0] = null;
        social.GetFBProfile(host, listener);
        Idle.until(() -> got[0] != null);
        // A failed login is reported with code -1002 and the failure message.
        assertEquals("-1002 network down", got[0]);

        FacebookStandIn.clear();
        got[0] = null;
        social.GetFBProfile(host, listener);
        Idle.until(() -> got[0] != null);
        // With no account at all, the call ends with code -1003.
        assertEquals("-1003 User has cancelled", got[0]);

        // Five profile-less logins happened earlier in the process: the next one is not retried.
        FacebookStandIn.setAccount("fb-1", "An", null, "tok-1");
        ReflectionHelpers.setField(social, "retry", 5);
        got[0] = null;
        social.GetFBProfile(host, listener);
        Idle.until(() -> got[0] != null);
        assertEquals("-1002 Profile is null", got[0]);
    }

    /** The host hands on an activity result before any photo share: nothing to pass it to. */
    @Test
    public void activityResultBeforeAnyPhotoShareIsIgnored() {
        // With no photo callback manager set, the test passes as long as onActivityResult does not
        // throw.
        M6_LoginManager.callbackManagerphoto = null;
        M6_LoginManager.init(host, M6_LoginManager.DEVELOPMENT_ENVIRONMENT, "1.0.0.1")
                .onActivityResult(host, 64207, Activity.RESULT_OK, new Intent());
    }
}
