/*
 * Tests ZLSocialManagement's Zalo login, friend list, invite, feed share, image message and
 * permission paths under Robolectric against StubServer. setUp resets the server and ZaloStandIn
 * and clears the class's static listeners. It then starts a host activity and gives the SDK side
 * and the server the same account, code and three friends. Each flow answers through a callback:
 * Rec keeps the last answer as one value, and answered waits for it, takes it and clears it, so
 * one Rec serves several calls.
 */
package vn.com.quadeno.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.m6.guestlogin.BaseActivity;
import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.M6_ZaloLoginActivity;
import com.android.m6.guestlogin.listener.M6_SocialZaloTaskCompleted;
import com.android.m6.guestlogin.utils.Item;
import com.quadeno.mb.sdk.R;
import com.ralravel.zalo.zalosdk.oauth.ZaloStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Zalo;
import testsupport.Idle;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class ZLSocialManagementTest {
    private StubServer server;
    private Activity host;
    private final ZLSocialManagement zl = new ZLSocialManagement();

    /** Records what a Zalo social call answers. */
    static final class Rec implements M6_SocialZaloTaskCompleted, ZLSocialManagement.onGetAccessTokenCompleted {
        Object result;

        public void onComplete(JSONObject data) { result = data; }
        public void onFailure(String code, String message) { result = code + " " + message; }
        public void onComplete(long uid, String token) { result = uid + " " + token; }
        public void onFailure() { result = "failure"; }
    }

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
        ZaloStandIn.clear();
        // These fields are static and outlive a test, so they are cleared to keep an earlier
        // test's listener from getting this test's answers.
        ZLSocialManagement.zalotaskcompleted = null;
        ZLSocialManagement.socialzalotaskcomplete = null;
        host = Host.start();
        M6_LoginManager.init(host, M6_LoginManager.DEVELOPMENT_ENVIRONMENT, "1.0.0.1");
        ZaloStandIn.setAccount(5001L, "Lan", "zcode-1");
        server.zalo.setAccount("5001", "Lan", "zcode-1");
        // Only Hoa is added with true, and the USER_IN_APP filter later returns only [Hoa], so
        // that flag marks a friend who uses the app.
        server.zalo.addFriend("5001", "5002", "Minh", false);
        server.zalo.addFriend("5001", "5003", "Hoa", true);
        server.zalo.addFriend("5001", "5004", "Tuan", false);
    }

    private Activity launch(Activity from) throws Exception {
        return Host.launchNext(from).get();
    }

    private File image(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] px = new int[w * h];
        Random r = new Random(7);
        // nextInt(0x1000000) gives the red, green and blue bits, and the OR sets alpha to ff so
        // every pixel is opaque; the fixed seed 7 writes the same image every run.
        for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | r.nextInt(0x1000000);
        b.setPixels(px, 0, w, 0, 0, w, h);
        File f = new File(host.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Picks a photo from the gallery on the upload screen, types a message and sends it. */
    private void pickAndSend(Activity upload, File photo, String message) {
        upload.findViewById(R.id.mto_btn_choose_photo).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked photo comes back as RESULT_OK with the file's Uri as data, before the message
        // is typed and send is clicked.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) upload.findViewById(R.id.mto_et_message)).setText(message);
        upload.findViewById(R.id.mto_btn_send).performClick();
    }

    @Test
    public void zaloLoginCachesTheCodeValidatesItAndLogsInAgainWhenItIsRevoked() throws Exception {
        Rec rec = new Rec();
        zl.ZaloLogin(host, rec);
        assertTrue(launch(host) instanceof M6_ZaloLoginActivity);
        assertTrue(answered(rec).toString().startsWith("5001 "));
        // The first login goes through M6_ZaloLoginActivity and stores the code under oauthcode.
        // The second, from a new instance, must answer without starting a screen, with one
        // validate_oauth_code request for both logins.
        assertEquals("zcode-1", ZLSocialManagement.getZaloLoginSocial(host, "oauthcode"));
        new ZLSocialManagement().ZaloLogin(host, rec);
        answered(rec);
        assertEquals(1, server.requests(StubServer.ZALO_OAUTH_HOST, "/v2/mobile/validate_oauth_code").size());
        assertNull(shadowOf(host).peekNextStartedActivity());

        // Revoking the cached code and issuing zcode-2 makes the next login open the login screen
        // again and cache the new code.
        server.zalo.revokeCode("zcode-1");
        ZaloStandIn.setAccount(5001L, "Lan", "zcode-2");
        server.zalo.setAccount("5001", "Lan", "zcode-2");
        new ZLSocialManagement().ZaloLogin(host, rec);
        launch(host);
        answered(rec);
        assertEquals("zcode-2", ZLSocialManagement.getZaloLoginSocial(host, "oauthcode"));
        // A token request with the revoked code fails, and so does one with the good code while
        // the server is unavailable.
        zl.GetAccesToken(host, 5001L, "zcode-1", rec);
        assertEquals("failure", answered(rec));
        server.setUnavailable(true);
        zl.GetAccesToken(host, 5001L, "zcode-2", rec);
        assertEquals("failure", answered(rec));
    }

    @Test
    public void friendListFiltersAndPages() throws Exception {
        String[] filters = {ZLSocialManagement.ALL_FRIENDS, ZLSocialManagement.USER_IN_APP, "non_user_app"};
        String[] expected = {"[Minh, Hoa, Tuan]", "[Hoa]", "[Minh, Tuan]"};
        for (int i = 0; i < filters.length; i++) {
            List<String> names = new ArrayList<String>();
            // One-element arrays, because the anonymous listener can only use effectively final
            // locals but must count its calls.
            int[] calls = new int[1];
            zl.ZLFriendList(host, "0", "2", filters[i], new ZLSocialManagement.onZLFriendList() {
                public void onComplete(ArrayList<Item> list) {
                    calls[0]++;
                    names.clear();
                    for (Item it : list) names.add(it.getDisplayName());
                }
                public void onFailure() { }
            });
            // Only the first filter launches a screen; the later ones must complete without one.
            if (i == 0) launch(host);
            Idle.until(() -> calls[0] > 0);
            assertEquals(expected[i], names.toString());
            assertEquals(1, calls[0]);
        }

        boolean[] failed = new boolean[1];
        // An expired token must end in onFailure; the test waits until it does.
        zl.GetZLFriendList(server.zaloAppId, host, "0", "10", "expired-token", new ZLSocialManagement.onGetFriendListCompleted() {
            public void onComplete(ArrayList<Item> list, int count, boolean last) { }
            public void onFailure() { failed[0] = true; }
        });
        Idle.until(() -> failed[0]);
    }

    @Test
    public void inviteFromAFolderPagesFriendsAndInvitesTheCheckedOnes() throws Exception {
        File folder = new File(host.getCacheDir(), "shots");
        folder.mkdirs();
        File photo = image("shots/a.png", 30, 20);
        // The text file in the folder must not be listed: the photo list counts only a.png.
        new File(folder, "notes.txt").createNewFile();
        for (int i = 0; i < 10; i++) server.zalo.addFriend("5001", "60" + i, "F" + i, false);
        Rec rec = new Rec();
        zl.ZaloInviteFriend(host, "Join us", folder.getPath(), rec);
        launch(host);
        // With a folder, the invite opens two screens in turn, and the second holds the photo
        // list.
        Activity upload = launch(host);
        ListView photos = upload.findViewById(R.id.mto_lv_photos);
        assertEquals(1, photos.getAdapter().getCount());
        shadowOf(photos).performItemClick(0);
        upload.findViewById(R.id.mto_btn_send).performClick();

        Activity invite = launch(upload);
        ListView friends = invite.findViewById(R.id.mto_lv_friends);
        assertEquals(9, friends.getAdapter().getCount());
        invite.findViewById(R.id.mto_btn_invite).performClick();
        // Inviting with nothing checked shows the no-friend toast and posts nothing.
        assertEquals(invite.getString(R.string.mto_screens_no_friend), ShadowToast.getTextOfLatestToast());
        View more = invite.findViewById(R.id.mto_btn_more_friends);
        more.performClick();
        // With ten more friends 5001 has 13, and leaving out Hoa, who uses the app, gives 12:
        // 5002, 5004, then 600 to 609. So 9 show first, and the more button loads the rest and
        // hides itself.
        Idle.until(() -> friends.getAdapter().getCount() == 12);
        assertEquals(View.GONE, more.getVisibility());
        friends.setItemChecked(0, true);
        // Rows 0 and 11 are 5002 and 609, which the post's friends list must show.
        friends.setItemChecked(11, true);
        invite.findViewById(R.id.mto_btn_invite).performClick();
        Idle.until(() -> rec.result != null);

        Zalo.Post post = server.zalo.posts().get(0);
        assertEquals("Join us", post.message);
        assertEquals("[5002, 609]", post.friends.toString());
        assertEquals(server.zalo.uploads().get(0).photoId, post.photoId);
        // The answer's result.id must match the stored post, whose photo is the first upload.
        assertEquals(post.id, ((JSONObject) rec.result).getJSONObject("result").getString("id"));
    }

    @Test
    public void inviteWithoutArgumentsPicksAPhotoAndCanBeCancelled() throws Exception {
        Rec rec = new Rec();
        zl.ZaloInviteFriend(host, rec);
        launch(host);
        Activity upload = launch(host);
        // The no-argument invite opens the upload screen with ischeck set to invite.
        assertEquals("invite", upload.getIntent().getStringExtra("ischeck"));
        pickAndSend(upload, image("pick.png", 16, 16), "Hi");
        Activity invite = launch(upload);
        invite.onBackPressed();
        // Back on the invite screen answers code -1 and User cancelled through onFailure, and
        // finishes the screen.
        assertEquals("-1 User cancelled", rec.result);
        assertTrue(invite.isFinishing());
    }

    @Test
    public void inviteRejectsPhotosOfOneMegabyteOrMoreAndMissingPaths() throws Exception {
        zl.ZaloInviteFriend(host, "m", image("big.png", 1200, 800).getPath(), new Rec());
        launch(host);
        // The 1200 by 800 image must be refused for size.
        Idle.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Size of photo must be less than 1MB. Please choose another photo!", ShadowToast.getTextOfLatestToast());

        // As on a device, a file that is not an image decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(host.getCacheDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes());
        }
        // Toasts are reset before each case so the wait only sees the new toast.
        ShadowToast.reset();
        zl.ZaloInviteFriend(host, "m", text.getPath(), new Rec());
        Idle.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Image path: " + text.getPath() + " is not an image!", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        Rec missing = new Rec();
        zl.ZaloInviteFriend(host, "m", "/nowhere/x.png", missing);
        Idle.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Image path: /nowhere/x.png not found!", ShadowToast.getTextOfLatestToast());
        // The missing path also reaches the callback as a failure, with the message after the
        // space Rec puts between code and message.
        assertEquals(" Image path: /nowhere/x.png not found!", missing.result);
        assertEquals(0, server.zalo.uploads().size());
    }

    private static Object answered(Rec rec) {
        Idle.until(() -> rec.result != null);
        Object r = rec.result;
        rec.result = null;
        return r;
    }

    @Test
    public void shareFeedAndSendImageBothFormsPost() throws Exception {
        Rec rec = new Rec();
        zl.ZaloShareFeed(host, rec);
        // The no-argument share opens one screen before the upload screen, while the no-argument
        // image message opens the upload screen at once; given a path, both open a screen where
        // send only needs a click.
        launch(host);
        pickAndSend(launch(host), image("a.png", 16, 16), "Feed 1");
        answered(rec);
        zl.ZaloShareFeed(host, "Feed 2", image("b.png", 16, 16).getPath(), rec);
        launch(host).findViewById(R.id.mto_btn_send).performClick();
        answered(rec);
        zl.ZaloSendImageMgs(host, rec);
        pickAndSend(launch(host), image("c.png", 16, 16), "Msg 1");
        answered(rec);
        zl.ZaloSendImageMgs(host, "Msg 2", image("d.png", 16, 16).getPath(), rec);
        launch(host).findViewById(R.id.mto_btn_send).performClick();
        answered(rec);
        // Posts are told apart by act, postfeed or sendmsg, and each kind must hold the messages
        // of both forms in call order.
        assertEquals("[Feed 1, Feed 2]", messages("postfeed"));
        assertEquals("[Msg 1, Msg 2]", messages("sendmsg"));
    }

    private String messages(String act) {
        List<String> out = new ArrayList<String>();
        for (Zalo.Post p : server.zalo.posts()) if (p.act.equals(act)) out.add(p.message);
        return out.toString();
    }

    @Test
    public void cancellingTheStoragePermissionReportsTheFailure() {
        shadowOf(host.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // With both storage permissions denied and a rationale to show, the share asks for them,
        // and the denial is fed back for the permissions it asked, with 16 as the request code.
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Rec rec = new Rec();
        zl.ZaloShareFeed(host, rec);
        String[] asked = shadowOf(host).getLastRequestedPermission().requestedPermissions;
        BaseActivity.handleRuntimePermissionResult(host, 16, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btnCancel).performClick();
        // Cancelling the popup shown after the denial answers code 50000 with this message through
        // onFailure.
        assertEquals("50000 Request permission runtime failed", rec.result);
    }
}
