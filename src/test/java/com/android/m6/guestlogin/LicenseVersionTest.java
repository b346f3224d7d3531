/*
 * Tests M6_LicenseVersion.AgeRestricted against StubServer after loading the SDK configuration
 * from an asset. A date of birth thirty years back is valid by default and not valid once the
 * server's minimum age is 40. A reply without errorCode maps to the data-error string, and an
 * unresolvable game id maps to the network-error string. Check keeps whichever answer arrives, and
 * the test waits until it has one.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_AgeRestrictedCompleted;
import com.android.m6.guestlogin.model.M6_LicenseVersion;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.Utilities;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.Idle;

@RunWith(RobolectricTestRunner.class)
public class LicenseVersionTest {
    static class Check implements M6_AgeRestrictedCompleted {
        /**
         * Stays null until either callback runs, which is what each wait polls for.
         */
        String result;

        @Override public void isValid() {
            result = "valid";
        }
        @Override public void isNotValid(String errorMessage) {
            result = errorMessage;
        }
    }

    private Activity act;

    @Before
    public void setUp() throws Exception {
        StubServer.start().reset();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // The configuration must be parsed before any request, since AgeRestricted sends to the
        // host it describes.
        Utilities.parse(act, act.getAssets().open("VNGConfiguration.ref"));
    }

    private Check check(String action, long yearsAgo) {
        RequestParams params = new RequestParams();
        params.put("do", action);
        // The date of birth is in seconds and counts 366 days per year, so 30 years is 10,980
        // days. That is more than 30 years of 365.25 days (10,957.5), which keeps the age safely
        // above the boundary.
        params.put("dob", String.valueOf(System.currentTimeMillis() / 1000 - yearsAgo * 366 * 24 * 3600));
        Check c = new Check();
        M6_LicenseVersion.AgeRestricted(act, params, c);
        return c;
    }

    @Test
    public void ageCheckValidAndNotValid() {
        Check adult = check("Age.check", 30);
        Idle.until(() -> adult.result != null);
        assertEquals("valid", adult.result);
        // Raising the minimum age above 30 turns the same date of birth into a rejection that
        // carries the server's message.
        StubServer.start().login.setMinimumAge(40);
        Check young = check("Age.check", 30);
        Idle.until(() -> young.result != null);
        assertEquals("You must be 40 or older to play", young.result);
    }

    @Test
    public void unreadableReplyAndNoConnectionAreNotValid() {
        // a reply without errorCode (another action's answer)
        Check unreadable = check("Time.getTime", 30);
        Idle.until(() -> unreadable.result != null);
        assertEquals(act.getString(R.string.mto_data_error), unreadable.result);
        // Setting the game id to "offline" makes the request fail to connect.
        FileUtils.set(act, "offline", Constants.GAMEID);
        Check offline = check("Age.check", 30);
        Idle.until(() -> offline.result != null);
        assertEquals(act.getString(R.string.mto_network_error), offline.result);
    }
}
