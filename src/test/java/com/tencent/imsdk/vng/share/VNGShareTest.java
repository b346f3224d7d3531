/*
 * Exercises VNGShare, the share plug-in for the "VNG" channel, obtained through IMLogin.getShare
 * after a saved login may be written to IMLoginSqlLiteHelper. Only shareLinkDialog is served. It
 * builds a link from the saved user and session and shows a Facebook ShareDialog. Without a saved
 * login it answers an error and shows no dialog. Every other share call answers error 7.
 */
package com.tencent.imsdk.vng.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.FacebookStandIn;
import com.facebook.share.widget.ShareDialog;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.sns.base.IMLoginSqlLiteHelper;
import com.tencent.imsdk.sns.base.IMShareBase;
import com.tencent.imsdk.sns.base.IMShareContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.Host;
import testsupport.Idle;

@RunWith(RobolectricTestRunner.class)
public class VNGShareTest {
    private Activity host;

    /**
     * onError keeps only the first error, so a later error cannot hide it.
     */
    static final class Rec implements IMCallback<IMResult> {
        IMResult ok;
        IMException error;
        boolean cancel;

        public void onSuccess(IMResult r) { ok = r; }
        public void onCancel() { cancel = true; }
        public void onError(IMException e) { if (error == null) error = e; }
        boolean done() { return ok != null || error != null || cancel; }
    }

    @Before
    public void setUp() {
        // No channel is selected yet, so loadChannel decides what login data the plug-in loads
        // with.
        StubServer.start().reset();
        FacebookStandIn.clear();
        host = Host.start();
        IMLogin.initialize(host);
    }

    /** The host restores the channel's saved login when it loads the plug-ins. */
    private IMShareBase loadChannel(String userId, String sessionId) {
        // The row is written before setChannel, so it is already stored when the channel loads.
        if (userId != null) {
            IMLoginResult saved = new IMLoginResult();
            saved.channel = "VNG";
            saved.channelUserId = userId;
            // retExtraJson carries loginType FB and the session id that the link is built from.
            saved.retExtraJson = "{\"loginType\" : \"FB\",\"sessionId\" : \"" + sessionId + "\"}";
            // The row is saved under VNGLogin's class name, which is the key the login plug-in
            // uses.
            IMLoginSqlLiteHelper.SaveLoginData(host, saved, "com.tencent.imsdk.vng.login.VNGLogin");
        }
        IMLogin.setChannel("VNG");
        return IMLogin.getShare();
    }

    @Test
    public void shareLinkDialogPostsTheContentUrlBuiltFromTheLogin() {
        IMShareBase share = loadChannel("u-77", "s-1");
        FacebookStandIn.setAccount("fb-1", "An", null, "tok-1");
        Rec rec = new Rec();
        share.shareLinkDialog("https://game.example/event", "Title", "Desc", "https://game.example/i.png", null, rec);
        Idle.until(rec::done);
        // A successful share reports retCode 1.
        assertEquals(1, rec.ok.retCode);
        // The expected link is rebuilt from the same share arguments plus the saved user u-77 and
        // session s-1.
        String link = VNGShare.generateLink("https://game.example/event", "Title", "Desc",
                "https://game.example/i.png", "u-77", "s-1", rec);
        String shown = ShareDialog.SHOWN.get(ShareDialog.SHOWN.size() - 1).toString();
        // The dialog's content URL is the share page address followed by the generated link.
        assertTrue(shown, shown.contains("url=https://login.CFMOBILE.g6.example/share.php/" + link + ","));
        assertTrue(shown, shown.contains("title=Title, description=Desc"));
    }

    @Test
    public void shareLinkDialogWithoutLoginAnswersError() {
        IMShareBase share = loadChannel(null, null);
        // The dialog count is taken first, so the test can show that no dialog was added.
        int shown = ShareDialog.SHOWN.size();
        Rec rec = new Rec();
        share.shareLinkDialog("https://game.example/event", "Title", "Desc", "https://game.example/i.png", null, rec);
        Idle.until(rec::done);
        // Without a saved login, the error is 3 with imsdk code 9999.
        assertEquals(3, rec.error.errorCode);
        assertEquals(9999, rec.error.imsdkRetCode);
        assertEquals(shown, ShareDialog.SHOWN.size());
    }

    @Test
    public void otherShareCallsAnswerNotSupported() {
        IMShareBase share = loadChannel("u-77", "s-1");
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Uri uri = Uri.parse("file:///sdcard/a.png");
        IMShareContent content = new IMShareContent();
        content.imagePath = "/sdcard/a.png";
        // The malformed extraJson does not change the answer.
        content.extraJson = "{bad";
        Rec[] recs = new Rec[9];
        for (int i = 0; i < recs.length; i++) recs[i] = new Rec();
        share.shareImage(bmp, "t", "c", null, recs[0]);
        share.shareImage(uri, "t", "c", null, recs[1]);
        share.shareImageDialog(bmp, "t", "c", null, recs[2]);
        share.shareImageDialog(uri, "t", "c", null, recs[3]);
        share.shareImageDialog("/sdcard/a.png", "t", "c", null, recs[4]);
        share.shareImageDialog(content, recs[5]);
        share.shareLink("https://game.example", "t", "https://game.example/i.png", "d", null, recs[6]);
        share.shareText("hello", "p", null, recs[7]);
        share.shareTextDialog("hello", "p", null, recs[8]);
        // All nine variants answer synchronously with error 7, so none of them is waited on.
        for (Rec r : recs) assertEquals(7, r.error.errorCode);
    }
}
