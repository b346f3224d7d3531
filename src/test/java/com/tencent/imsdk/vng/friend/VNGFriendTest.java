/*
 * Exercises VNGFriend, the friend plug-in that IMLogin hands out for the "VNG" channel, against
 * FacebookStandIn, ZaloStandIn and a StubServer. Each call reports through an IMCallback, and Rec
 * turns that answer into fields a test can wait on with Idle.until. Facebook and Zalo flows start
 * further activities, and Host.launchNext brings up the next started one so its screens can run or
 * be clicked. An invite picks its network from the mtosocialtype key in the content's extraJson.
 * Bad input or a missing context is answered through onError with a code.
 */
package com.tencent.imsdk.vng.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.facebook.FacebookStandIn;
import com.facebook.share.widget.GameRequestDialog;
import com.quadeno.mb.sdk.R;
import com.ralravel.zalo.zalosdk.oauth.ZaloStandIn;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMFriendContent;
import com.tencent.imsdk.sns.base.IMFriendResult;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import stubserver.Zalo;
import testsupport.Idle;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class VNGFriendTest {
    private StubServer server;
    private Activity host;
    private VNGFriend friend;

    /**
     * Records whichever of the three answers arrives; done() becomes true on the first one.
     */
    static final class Rec implements IMCallback<IMFriendResult> {
        IMFriendResult ok;
        IMException error;
        boolean cancel;

        public void onSuccess(IMFriendResult r) { ok = r; }
        public void onCancel() { cancel = true; }
        public void onError(IMException e) { error = e; }
        boolean done() { return ok != null || error != null || cancel; }
    }

    @Before
    public void setUp() {
        server = StubServer.start();
        // The server and both SDK account holders are emptied first, so each test sees only the
        // accounts it sets up.
        server.reset();
        FacebookStandIn.clear();
        ZaloStandIn.clear();
        host = Host.start();
        IMLogin.initialize(host);
        IMLogin.setChannel("VNG");
        // The cast fails unless the VNG channel supplies a VNGFriend.
        friend = (VNGFriend) IMLogin.getFriend();
    }

    private Rec getFriends() throws Exception {
        Rec rec = new Rec();
        friend.getFriends(0, 10, rec);
        // The answer comes only once the started screen runs, so that screen is launched before
        // waiting.
        ActivityController<? extends Activity> fb = Host.launchNext(host);
        Idle.until(rec::done);
        // Destroying the screen lets a second getFriends call start with a fresh activity.
        fb.pause().stop().destroy();
        return rec;
    }

    private static IMFriendContent content(String text, String image, String extra) {
        IMFriendContent c = new IMFriendContent();
        c.content = text;
        c.imagePath = image;
        c.extraJson = extra;
        return c;
    }

    @Test
    public void getFriendsConvertsFacebookFriendsSkippingIncompleteOnes() throws Exception {
        FacebookStandIn.setAccount("fb-1", "An", null, "tok-1");
        FacebookStandIn.addFriend("fb-2", "Binh");
        // This friend has no name, so it is dropped from the converted list.
        FacebookStandIn.addFriend("fb-3", null);
        IMFriendResult r = getFriends().ok;
        assertEquals(1, r.friendInfoList.size());
        // One friend is converted while count reports 2, so count includes the incomplete friend.
        assertEquals(2, r.count);
        assertEquals("Binh", r.friendInfoList.get(0).guidUserNick);
        assertEquals("fb-2", r.friendInfoList.get(0).channelUserId);
        // The portrait URL is built from the friend's channel id.
        assertTrue(r.friendInfoList.get(0).guidUserPortrait.contains("fb-2"));

        FacebookStandIn.setAccount("fb-1", "An", null, "tok-1");
        // With the account set again and no friend added, the answer still comes through
        // onSuccess, with a message and a null list rather than an empty one.
        IMFriendResult empty = getFriends().ok;
        assertEquals("friendlist is null", empty.imsdkRetMsg);
        assertNull(empty.friendInfoList);
    }

    @Test
    public void facebookInviteSendsTheTextAsGameRequest() {
        FacebookStandIn.setAccount("fb-1", "An", null, "tok-1");
        FacebookStandIn.addFriend("fb-2", "Binh");
        Rec rec = new Rec();
        friend.invite(content("Join me", null, "{\"mtosocialtype\":\"facebook\"}"), rec);
        Idle.until(rec::done);
        // A successful invite reports retCode 1.
        assertEquals(1, rec.ok.retCode);
        // Only the most recently shown GameRequestDialog is checked, so dialogs from earlier tests
        // do not matter.
        assertTrue(GameRequestDialog.SHOWN.get(GameRequestDialog.SHOWN.size() - 1).toString().contains("Join me"));

        // Without a Facebook account, the invite ends in onCancel rather than onError.
        FacebookStandIn.clear();
        Rec cancelled = new Rec();
        friend.invite(content("Join me", null, "{\"mtosocialtype\":\"facebook\"}"), cancelled);
        Idle.until(cancelled::done);
        assertTrue(cancelled.cancel);
    }

    @Test
    public void zaloInviteUploadsTheImageAndInvitesTheCheckedFriend() throws Exception {
        ZaloStandIn.setAccount(5001L, "Lan", "zcode-1");
        // The account must exist in ZaloStandIn and on the server with the same id and code.
        server.zalo.setAccount("5001", "Lan", "zcode-1");
        server.zalo.addFriend("5001", "5002", "Minh", false);
        // A real 64 x 48 PNG is written to the cache directory, so the upload has a readable
        // image.
        File image = new File(host.getCacheDir(), "invite.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Rec rec = new Rec();
        friend.invite(content("Come play", image.getPath(), "{\"mtosocialtype\":\"zalo\"}"), rec);
        // The first launched screen is passed over; the second is the invite screen with the
        // friend list.
        Host.launchNext(host);
        Activity invite = Host.launchNext(host).get();
        ListView list = invite.findViewById(R.id.mto_lv_friends);
        // Row 0 is the only friend, Minh, with id 5002.
        list.setItemChecked(0, true);
        invite.findViewById(R.id.mto_btn_invite).performClick();
        Idle.until(rec::done);

        Zalo.Post post = server.zalo.posts().get(0);
        assertEquals("invite", post.act);
        assertEquals("Come play", post.message);
        assertEquals("[5002]", post.friends.toString());
        // The post refers to the photo id returned by the first upload, so the image is uploaded
        // before the invite is posted.
        assertEquals(server.zalo.uploads().get(0).photoId, post.photoId);
        // The post id comes back to the caller inside retExtraJson.
        assertTrue(rec.ok.retExtraJson.contains(post.id));
    }

    @Test
    public void zaloInviteCancelledAtTheLoginScreenAnswersError() throws Exception {
        Rec rec = new Rec();
        // No Zalo account is set, and the image path does not exist.
        friend.invite(content("Come play", "/nowhere/x.png", "{\"mtosocialtype\":\"zalo\"}"), rec);
        Host.launchNext(host);
        Idle.until(rec::done);
        // With only the first screen launched and no account, the answer is error 3 rather than
        // onCancel.
        assertEquals(3, rec.error.errorCode);
    }

    @Test
    public void inviteRejectsBadOrMissingExtraJsonAndMissingContext() {
        // Malformed JSON, null, an object without mtosocialtype, and "Zalo" with a capital letter
        // all give error 11, so the network name must match exactly.
        for (String extra : new String[] {"{bad", null, "{}", "{\"mtosocialtype\":\"Zalo\"}"}) {
            Rec rec = new Rec();
            friend.invite(content("x", null, extra), rec);
            // The error is checked without waiting, so these rejections are answered
            // synchronously.
            assertEquals(11, rec.error.errorCode);
        }
        // A VNGFriend created directly, outside IMLogin, has no context, so both invite and
        // getFriends answer 17.
        VNGFriend bare = new VNGFriend();
        Rec invite = new Rec();
        bare.invite(content("x", null, "{\"mtosocialtype\":\"facebook\"}"), invite);
        assertEquals(17, invite.error.errorCode);
        Rec list = new Rec();
        bare.getFriends(0, 10, list);
        assertEquals(17, list.error.errorCode);
    }
}
